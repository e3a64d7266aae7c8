package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java 类 GeometricObjectType 的内容模型。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_GeometricObjectTypeCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdGeometricObjectTypeCode"
})
@XmlRootElement(name = "geometricObjectType")
public class GeometricObjectType {

    // The field binds the MD_GeometricObjectTypeCode element in the default namespace. Changing
    // the name breaks the match with the schema reference, and a null value is silently omitted.
    @XmlElement(name = "MD_GeometricObjectTypeCode", required = true)
    protected MDGeometricObjectTypeCode mdGeometricObjectTypeCode;

    /**
     * 获取mdGeometricObjectTypeCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.MDGeometricObjectTypeCode }
     *     
     */
    public MDGeometricObjectTypeCode getMDGeometricObjectTypeCode() {
        // Null when the code element was missing from input or never set.
        return mdGeometricObjectTypeCode;
    }

    /**
     * 设置mdGeometricObjectTypeCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.MDGeometricObjectTypeCode }
     *     
     */
    public void setMDGeometricObjectTypeCode(MDGeometricObjectTypeCode value) {
        this.mdGeometricObjectTypeCode = value;
    }

}
