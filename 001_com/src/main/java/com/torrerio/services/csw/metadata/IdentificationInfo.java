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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_DataIdentification"/>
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
    "mdDataIdentification"
})
@XmlRootElement(name = "identificationInfo")
public class IdentificationInfo {

    // Explicit name maps to MD_DataIdentification. Required is a schema hint, so an
    // identificationInfo object can exist with this field null.
    @XmlElement(name = "MD_DataIdentification", required = true)
    protected MDDataIdentification mdDataIdentification;

    /**
     * 获取mdDataIdentification属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDDataIdentification }
     *     
     */
    public MDDataIdentification getMDDataIdentification() {
        // May be null when the child element was absent.
        return mdDataIdentification;
    }

    /**
     * 设置mdDataIdentification属性的值。
     * 
     * @param mdDataIdentification
     *     allowed object is
     *     {@link MDDataIdentification }
     *     
     */
    public void setMDDataIdentification(MDDataIdentification mdDataIdentification) {
        this.mdDataIdentification = mdDataIdentification;
    }

}
