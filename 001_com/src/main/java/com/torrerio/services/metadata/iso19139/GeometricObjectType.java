/*
 * Binds a geometricObjectType element to one MD_GeometricObjectTypeCode child through JAXB, so the
 * geometry kind travels as a typed code object rather than plain text.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty type name makes this an anonymous type in schema terms, and field access binds the
 * protected field directly, which leaves the accessors out of the mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdGeometricObjectTypeCode"
})
@XmlRootElement(name = "geometricObjectType")
public class GeometricObjectType {

    @XmlElement(name = "MD_GeometricObjectTypeCode", required = true)
    protected MDGeometricObjectTypeCode mdGeometricObjectTypeCode;

    /**
     * 获取mdGeometricObjectTypeCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDGeometricObjectTypeCode }
     *     
     */
    public MDGeometricObjectTypeCode getMDGeometricObjectTypeCode() {
        return mdGeometricObjectTypeCode;
    }

    /**
     * 设置mdGeometricObjectTypeCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDGeometricObjectTypeCode }
     *     
     */
    public void setMDGeometricObjectTypeCode(MDGeometricObjectTypeCode value) {
        this.mdGeometricObjectTypeCode = value;
    }

}
