/*
 * Wraps a count given as a gco Integer child, stored as unparsed String text that JAXB fills on
 * unmarshal and emits again on marshal.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java 类 GeometricObjectCount 的内容模型。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Integer" type="{http://www.isotc211.org/2005/gco}Integer_PropertyType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "integer"
})
@XmlRootElement(name = "geometricObjectCount")
public class GeometricObjectCount {

    // Because the field is a String, a count such as "12" is not checked for sign or size; parse
    // it before arithmetic.
    @XmlElement(name = "Integer", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected String integer;

    /**
     * 获取integer属性的值。
     * 
     */
    public String getInteger() {
        // Returns null when the element was absent from the input or never set.
        return integer;
    }

    /**
     * 设置integer属性的值。
     * 
     */
    public void setInteger(String value) {
        this.integer = value;
    }

}
