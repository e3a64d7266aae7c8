/*
 * Binds the westBoundLongitude element, which wraps one gco:Decimal child, to a double; it has the
 * same shape as SouthBoundLatitude and differs only in its root element name.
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
@XmlRootElement(name = "westBoundLongitude")
public class WestBoundLongitude {

    // If a document lacks the Decimal child, unmarshalling leaves the default 0.0, the same value
    // as an explicit zero longitude.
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
        // Stores the value unchanged, with no conversion or rounding before marshalling.
        this.decimal = value;
    }

}
