/*
 * Binds an EX_Extent element to a single geographicElement child, forming one link in the chain of
 * extent, geographic element and bounding box used by these classes.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "geographicElement"
})
@XmlRootElement(name = "EX_Extent")
public class EXExtent {
    // No name is given, so the element name defaults to the field name geographicElement; renaming
    // the field would change the XML and break propOrder.
    @XmlElement(required = true)
    protected GeographicElement geographicElement;

    /**
     * GeographicBoundingBox
     * 
     */
    public GeographicElement getGeographicElement() {
        return geographicElement;
    }

    /**
     * 设置geographicElement属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link GeographicElement }
     *     
     */
    public void setGeographicElement(GeographicElement value) {
        this.geographicElement = value;
    }

}
