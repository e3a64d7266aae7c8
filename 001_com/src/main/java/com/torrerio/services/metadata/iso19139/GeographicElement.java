/*
 * Binds a geographicElement element to a single EX_GeographicBoundingBox child, the last wrapper
 * before the box itself in the extent chain.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "exGeographicBoundingBox"
})
@XmlRootElement(name = "geographicElement")
public class GeographicElement {

    // The field holds one box, not a list; required marks it mandatory in schema terms, but the
    // setter accepts null, and a null child is dropped when marshalling.
    @XmlElement(name = "EX_GeographicBoundingBox", required = true)
    protected EXGeographicBoundingBox exGeographicBoundingBox;

    /**
     * GeographicBoundingBox
     * 
     */
    public EXGeographicBoundingBox getEXGeographicBoundingBox() {
        return exGeographicBoundingBox;
    }

    /**
     * 设置exGeographicBoundingBox属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link EXGeographicBoundingBox }
     *     
     */
    public void setEXGeographicBoundingBox(EXGeographicBoundingBox value) {
        this.exGeographicBoundingBox = value;
    }

}
