package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>westBoundLongitude complex type</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "decimal"
})
@XmlRootElement(name = "westBoundLongitude")
public class WestBoundLongitude {

    @XmlElement(name = "Decimal", namespace = "http://www.isotc211.org/2005/gco")
    protected double decimal;

    /**
     * Gets the value of the decimal property.
     * 
     */
    public double getDecimal() {
        return decimal;
    }

    /**
     * Sets the value of the decimal property.
     * 
     */
    public void setDecimal(double value) {
        this.decimal = value;
    }

}
