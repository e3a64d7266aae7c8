package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java 类 DimensionName 的内容模型。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_DimensionNameTypeCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdDimensionNameTypeCode"
})
@XmlRootElement(name = "dimensionName")
public class DimensionName {

    // The element name must match the gmd reference MD_DimensionNameTypeCode in the default
    // namespace, or unmarshalling leaves this field null. required does not reject null on output.
    @XmlElement(name = "MD_DimensionNameTypeCode", required = true)
    protected MDDimensionNameTypeCode mdDimensionNameTypeCode;

    /**
     * 获取mdDimensionNameTypeCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.MDDimensionNameTypeCode }
     *     
     */
    public MDDimensionNameTypeCode getMDDimensionNameTypeCode() {
        // Null when the code element was missing or never set.
        return mdDimensionNameTypeCode;
    }

    /**
     * 设置mdDimensionNameTypeCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.MDDimensionNameTypeCode }
     *     
     */
    public void setMDDimensionNameTypeCode(MDDimensionNameTypeCode value) {
        this.mdDimensionNameTypeCode = value;
    }

}
