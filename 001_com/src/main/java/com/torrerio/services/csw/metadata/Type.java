package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>type复杂类型的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType name="type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_KeywordTypeCode"/>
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
    "mdKeywordTypeCode"
})
@XmlRootElement(name = "type")
public class Type {

    // The schema fragment above requires exactly one MD_KeywordTypeCode. required=true records
    // that in the mapping, but nothing enforces it at runtime, so this stays null until set.
    @XmlElement(name = "MD_KeywordTypeCode", required = true)
    protected MDKeywordTypeCode mdKeywordTypeCode;

    /**
     * Gets the value of the mdKeywordTypeCode property.
     * 
     * @return
     *     possible object is
     *     {@link MDKeywordTypeCode }
     *     
     */
    public MDKeywordTypeCode getMDKeywordTypeCode() {
        return mdKeywordTypeCode;
    }

    /**
     * Sets the value of the mdKeywordTypeCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link MDKeywordTypeCode }
     *     
     */
    public void setMDKeywordTypeCode(MDKeywordTypeCode value) {
        // No validation here: passing null clears the keyword type instead of being rejected.
        this.mdKeywordTypeCode = value;
    }

}
