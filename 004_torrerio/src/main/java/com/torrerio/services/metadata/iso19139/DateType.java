package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java 类 DateType 的内容模型。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_DateTypeCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciDateTypeCode"
})
@XmlRootElement(name = "dateType")
public class DateType {

    // The element name must stay CI_DateTypeCode in the default namespace to match the schema
    // reference. A null value is dropped on output even though required is set.
    @XmlElement(name = "CI_DateTypeCode", required = true)
    protected CIDateTypeCode ciDateTypeCode;

    /**
     * 获取ciDateTypeCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.CIDateTypeCode }
     *     
     */
    public CIDateTypeCode getCIDateTypeCode() {
        // Null when the code element was absent on input or never set.
        return ciDateTypeCode;
    }

    /**
     * 设置ciDateTypeCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.CIDateTypeCode }
     *     
     */
    public void setCIDateTypeCode(CIDateTypeCode value) {
        this.ciDateTypeCode = value;
    }

}
