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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}geographicElement"/>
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
    "geographicElement"
})
@XmlRootElement(name = "EX_Extent")
public class EXExtent {

    // Only a single geographicElement is bound here; further occurrences in input would not be
    // kept as a list. Required is not enforced at runtime.
    @XmlElement(required = true)
    protected GeographicElement geographicElement;

    /**
     * 获取geographicElement属性的值。
     * 
     * @return
     *     possible object is
     *     {@link GeographicElement }
     *     
     */
    public GeographicElement getGeographicElement() {
        // Null when no geographicElement was read.
        return geographicElement;
    }

    /**
     * 设置geographicElement属性的值。
     * 
     * @param geographicElement
     *     allowed object is
     *     {@link GeographicElement }
     *     
     */
    public void setGeographicElement(GeographicElement geographicElement) {
        this.geographicElement = geographicElement;
    }

}
