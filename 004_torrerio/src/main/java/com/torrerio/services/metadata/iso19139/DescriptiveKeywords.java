package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java 类 DescriptiveKeywords 的内容模型。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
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
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdKeywords"
})
@XmlRootElement(name = "descriptiveKeywords")
public class DescriptiveKeywords {

    // The field binds MD_Keywords in the default namespace. required affects the schema only; a
    // null value is silently omitted when marshalling.
    @XmlElement(name = "MD_Keywords", required = true)
    protected MDKeywords mdKeywords;

    /**
     * 获取mdKeywords属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.MDKeywords }
     *     
     */
    public MDKeywords getMDKeywords() {
        // Null when MD_Keywords was absent on input or never set.
        return mdKeywords;
    }

    /**
     * 设置mdKeywords属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.MDKeywords }
     *     
     */
    public void setMDKeywords(MDKeywords value) {
        this.mdKeywords = value;
    }

}
