package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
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
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciDateTypeCode"
})
@XmlRootElement(name = "dateType")
public class DateType {

    // The explicit name maps to CI_DateTypeCode; the field name alone would not match. Required is
    // a schema hint only and is not checked when objects are built in code.
    @XmlElement(name = "CI_DateTypeCode", required = true)
    protected CIDateTypeCode ciDateTypeCode;

    /**
     * 获取ciDateTypeCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link CIDateTypeCode }
     *     
     */
    public CIDateTypeCode getCIDateTypeCode() {
        // May return null when the code element was absent.
        return ciDateTypeCode;
    }

    /**
     * 设置ciDateTypeCode属性的值。
     * 
     * @param ciDateTypeCode
     *     allowed object is
     *     {@link CIDateTypeCode }
     *     
     */
    public void setCIDateTypeCode(CIDateTypeCode ciDateTypeCode) {
        this.ciDateTypeCode = ciDateTypeCode;
    }

}
