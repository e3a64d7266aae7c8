/*
 * Maps the MD_ReferenceSystem XML element to an object holding its single
 * referenceSystemIdentifier child; with field access, JAXB reads and writes the field directly, so
 * the accessors serve only application code.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>MD_ReferenceSystem的 Java 类。
 * 
 * <p>包含一个必需的 referenceSystemIdentifier 元素。
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "referenceSystemIdentifier"
})
@XmlRootElement(name = "MD_ReferenceSystem")
public class MDReferenceSystem {

    // Required only in the schema sense; nothing here checks it, so unmarshalling input without
    // this element leaves the field null.
    @XmlElement(required = true)
    protected ReferenceSystemIdentifier referenceSystemIdentifier;

    /**
     * 获取referenceSystemIdentifier属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ReferenceSystemIdentifier }
     *     
     */
    public ReferenceSystemIdentifier getReferenceSystemIdentifier() {
        // Null until set or unmarshalled.
        return referenceSystemIdentifier;
    }

    /**
     * 设置referenceSystemIdentifier属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ReferenceSystemIdentifier }
     *     
     */
    public void setReferenceSystemIdentifier(ReferenceSystemIdentifier value) {
        this.referenceSystemIdentifier = value;
    }

}
