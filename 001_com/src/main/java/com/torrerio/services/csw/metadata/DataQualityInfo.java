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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}DQ_DataQuality"/>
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
    "dqDataQuality"
})
@XmlRootElement(name = "dataQualityInfo")
public class DataQualityInfo {

    // The explicit name maps this field to the DQ_DataQuality element; without it JAXB would use
    // the Java field name, which does not match the schema. Required only affects schema
    // generation and validation, not null checks at runtime.
    @XmlElement(name = "DQ_DataQuality", required = true)
    protected DQDataQuality dqDataQuality;

    /**
     * 获取dqDataQuality属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DQDataQuality }
     *     
     */
    public DQDataQuality getDQDataQuality() {
        // May be null if the element was absent in the input document.
        return dqDataQuality;
    }

    /**
     * 设置dqDataQuality属性的值。
     * 
     * @param dqDataQuality
     *     allowed object is
     *     {@link DQDataQuality }
     *     
     */
    public void setDQDataQuality(DQDataQuality dqDataQuality) {
        this.dqDataQuality = dqDataQuality;
    }

}
