package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.EXGeographicBoundingBox;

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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}EX_GeographicBoundingBox"/>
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
    "exGeographicBoundingBox"
})
@XmlRootElement(name = "geographicElement")
public class GeographicElement {

    // Explicit name binds EX_GeographicBoundingBox; this wrapper carries only the bounding box
    // form of a geographic element.
    @XmlElement(name = "EX_GeographicBoundingBox", required = true)
    protected EXGeographicBoundingBox exGeographicBoundingBox;

    /**
     * 获取exGeographicBoundingBox属性的值。
     * 
     * @return
     *     possible object is
     *     {@link EXGeographicBoundingBox }
     *     
     */
    public EXGeographicBoundingBox getEXGeographicBoundingBox() {
        // Null when no bounding box element was read.
        return exGeographicBoundingBox;
    }

    /**
     * 设置exGeographicBoundingBox属性的值。
     * 
     * @param exGeographicBoundingBox
     *     allowed object is
     *     {@link EXGeographicBoundingBox }
     *     
     */
    public void setEXGeographicBoundingBox(EXGeographicBoundingBox exGeographicBoundingBox) {
        this.exGeographicBoundingBox = exGeographicBoundingBox;
    }

}
