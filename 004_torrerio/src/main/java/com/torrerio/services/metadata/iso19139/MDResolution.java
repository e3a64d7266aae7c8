package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>MD_Resolution的 Java 类。
 * 
 * <p>包含一个必需的 equivalentScale 元素。
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "equivalentScale"
})
@XmlRootElement(name = "MD_Resolution")
public class MDResolution {

    // Required by the schema, yet JAXB only omits the element when this is null. Set it before
    // marshalling, or the MD_Resolution written is empty.
    @XmlElement(required = true)
    protected EquivalentScale equivalentScale;

    /**
     * 获取equivalentScale属性的值。
     * 
     * @return
     *     possible object is
     *     {@link EquivalentScale }
     *     
     */
    public EquivalentScale getEquivalentScale() {
        return equivalentScale;
    }

    /**
     * 设置equivalentScale属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link EquivalentScale }
     *     
     */
    public void setEquivalentScale(EquivalentScale value) {
        this.equivalentScale = value;
    }

}
