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
 *         &lt;element ref="{http://www.isotc211.org/2005/gco}Decimal"/>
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
    "decimal"
})
@XmlRootElement(name = "eastBoundLongitude")
public class EastBoundLongitude {

    // A primitive double, so an absent element leaves 0 instead of null.
    @XmlElement(name = "Decimal", namespace = "http://www.isotc211.org/2005/gco")
    protected double decimal;

    /**
     * 获取decimal属性的值。
     * 
     */
    public double getDecimal() {
        // Returns 0 both for an explicit zero and for a missing element; the two cannot be told
        // apart.
        return decimal;
    }

    /**
     * 设置decimal属性的值。
     * 
     */
    public void setDecimal(double decimal) {
        this.decimal = decimal;
    }

}
