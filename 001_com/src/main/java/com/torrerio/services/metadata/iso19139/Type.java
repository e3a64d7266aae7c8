package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type有提供的 Java 类。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 *
 * <pre>
 * &lt;complexType>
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

    // Must be non-null before marshalling. JAXB omits a null element without complaint, leaving
    // the required MD_KeywordTypeCode missing and the document invalid.
    @XmlElement(name = "MD_KeywordTypeCode", required = true)
    protected MDKeywordTypeCode mdKeywordTypeCode;

    /**
     * 获取mdKeywordTypeCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDKeywordTypeCode }
     *     
     */
    public MDKeywordTypeCode getMDKeywordTypeCode() {
        // May be null if the input type element carried no MD_KeywordTypeCode child.
        return mdKeywordTypeCode;
    }

    /**
     * 设置mdKeywordTypeCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDKeywordTypeCode }
     *     
     */
    public void setMDKeywordTypeCode(MDKeywordTypeCode value) {
        this.mdKeywordTypeCode = value;
    }

}
