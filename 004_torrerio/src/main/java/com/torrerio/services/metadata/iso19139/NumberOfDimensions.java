package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>numberOfDimensions的 Java 类。
 * 
 * <p>包含一个必需的 gco:Integer 元素。
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "integer"
})
@XmlRootElement(name = "numberOfDimensions")
public class NumberOfDimensions {

    // Held as a String rather than a number, so any text passes through unparsed. A value such as
    // "2" is written exactly as given.
    @XmlElement(name = "Integer", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected String integer;

    /**
     * 获取integer属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInteger() {
        return integer;
    }

    /**
     * 设置integer属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInteger(String value) {
        this.integer = value;
    }

}
