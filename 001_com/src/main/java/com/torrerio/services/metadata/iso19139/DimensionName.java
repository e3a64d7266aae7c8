/*
 * Binds a dimensionName element to one MD_DimensionNameTypeCode child through JAXB, so a
 * dimension's name code is carried as a typed object rather than as text.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdDimensionNameTypeCode"
})
@XmlRootElement(name = "dimensionName")
public class DimensionName {

    // The required flag is for schema purposes only: nothing in the setter rejects null, and a
    // null value leaves the child element out when marshalling instead of writing an empty one.
    @XmlElement(name = "MD_DimensionNameTypeCode", required = true)
    protected MDDimensionNameTypeCode mdDimensionNameTypeCode;

    /**
     * 获取mdDimensionNameTypeCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDDimensionNameTypeCode }
     *     
     */
    public MDDimensionNameTypeCode getMDDimensionNameTypeCode() {
        return mdDimensionNameTypeCode;
    }

    /**
     * 设置mdDimensionNameTypeCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDDimensionNameTypeCode }
     *     
     */
    public void setMDDimensionNameTypeCode(MDDimensionNameTypeCode value) {
        this.mdDimensionNameTypeCode = value;
    }

}
