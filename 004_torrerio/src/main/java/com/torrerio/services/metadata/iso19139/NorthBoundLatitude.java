/*
 * Binds the northBoundLatitude element and its gco:Decimal child to a primitive double, read and
 * written by JAXB through the field.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>northBoundLatitude的 Java 类。
 * 
 * <p>包含一个 gco:Decimal 元素。
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "decimal"
})
@XmlRootElement(name = "northBoundLatitude")
public class NorthBoundLatitude {

    // Being primitive, this can never be null, so a missing Decimal element leaves it at 0.0.
    @XmlElement(name = "Decimal", namespace = "http://www.isotc211.org/2005/gco")
    protected double decimal;

    /**
     * 获取decimal属性的值。
     * 
     */
    public double getDecimal() {
        return decimal;
    }

    /**
     * 设置decimal属性的值。
     * 
     */
    public void setDecimal(double value) {
        this.decimal = value;
    }

}
