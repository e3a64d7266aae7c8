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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_Keywords"/>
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
    "mdKeywords"
})
@XmlRootElement(name = "descriptiveKeywords")
public class DescriptiveKeywords {

    // Mapped by explicit name to MD_Keywords; one wrapper holds exactly one keywords block, while
    // repetition happens at the descriptiveKeywords level in the parent.
    @XmlElement(name = "MD_Keywords", required = true)
    protected MDKeywords mdKeywords;

    /**
     * 获取mdKeywords属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDKeywords }
     *     
     */
    public MDKeywords getMDKeywords() {
        // Null when no MD_Keywords child was read or set.
        return mdKeywords;
    }

    /**
     * 设置mdKeywords属性的值。
     * 
     * @param mdKeywords
     *     allowed object is
     *     {@link MDKeywords }
     *     
     */
    public void setMDKeywords(MDKeywords mdKeywords) {
        this.mdKeywords = mdKeywords;
    }

}
