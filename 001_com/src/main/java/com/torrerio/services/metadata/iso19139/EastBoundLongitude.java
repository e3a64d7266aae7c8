/*
 * Binds an eastBoundLongitude element to one gco Decimal child, holding the value as a primitive
 * double.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "decimal"
})
@XmlRootElement(name = "eastBoundLongitude")
public class EastBoundLongitude {
    // Because the field is a primitive and not required, it can never be null: an absent Decimal
    // element leaves 0.0, and marshalling always writes the element.
    @XmlElement(name = "Decimal", namespace = "http://www.isotc211.org/2005/gco")
    protected double decimal;

    /**
     * 获取decimal属性的值。
     * 
     * @return
     *     possible object is
     *     {@link double }
     *
     */
    public double getDecimal() {
        return decimal;
    }

    /**
     * 设置decimal属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link double }
     *
     */
    public void setDecimal(double value) {
        this.decimal = value;
    }

}
