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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_TopicCategoryCode"/>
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
    "mdTopicCategoryCode"
})
@XmlRootElement(name = "topicCategory")
public class TopicCategory {

    // The element is held as a plain String, so no check against a code list happens here. Any
    // text, including an empty string, is written as it stands, and a null drops the required
    // element.
    @XmlElement(name = "MD_TopicCategoryCode", required = true)
    protected String mdTopicCategoryCode;

    /**
     * 获取mdTopicCategoryCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMDTopicCategoryCode() {
        // Returns the element text unvalidated, or null if it was absent.
        return mdTopicCategoryCode;
    }

    /**
     * 设置mdTopicCategoryCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMDTopicCategoryCode(String value) {
        this.mdTopicCategoryCode = value;
    }

}
