/*
 * Binds the transformationParameterAvailability element, which wraps one gco:Boolean child, to a
 * primitive boolean that JAXB reads and writes through field access.
 */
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
 *         &lt;element ref="{http://www.isotc211.org/2005/gco}Boolean"/>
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
    "booleanValue"
})
@XmlRootElement(name = "transformationParameterAvailability")
public class TransformationParameterAvailability {

    // The field is named booleanValue but maps to the element Boolean, so propOrder must list the
    // field name; if the child is absent during unmarshalling, the field keeps false.
    @XmlElement(name = "Boolean", namespace = "http://www.isotc211.org/2005/gco")
    protected boolean booleanValue;

    /**
     * 获取boolean属性的值。
     * 
     */
    public boolean isBoolean() {
        // Because access is by field, JAXB ignores this isBoolean/setBoolean pair, so renaming
        // these accessors does not change the XML.
        return booleanValue;
    }

    /**
     * 设置boolean属性的值。
     * 
     */
    public void setBoolean(boolean value) {
        this.booleanValue = value;
    }

}
