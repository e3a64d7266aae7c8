/*
 * Binds an extent element that wraps one EX_Extent child; the bounding box is reached by calling
 * getEXExtent, getGeographicElement and getEXGeographicBoundingBox in turn.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "exExtent"
})
@XmlRootElement(name = "extent")
public class Extent {

    // The getters return the stored reference, so a null anywhere along that chain must be checked
    // before the next call.
    @XmlElement(name = "EX_Extent", required = true)
    protected EXExtent exExtent;

    /**
     * 获取exExtent属性的值。
     * 
     * @return
     *     possible object is
     *     {@link EXExtent }
     *     
     */
    public EXExtent getEXExtent() {
        return exExtent;
    }

    /**
     * 设置exExtent属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link EXExtent }
     *     
     */
    public void setEXExtent(EXExtent value) {
        this.exExtent = value;
    }

}
