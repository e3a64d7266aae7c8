/*
 * Wraps one latitude as a Decimal child element of northBoundLatitude, with that child explicitly
 * placed in the gco namespace.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"decimal"})
@XmlRootElement(name = "northBoundLatitude")
public class NorthBoundLatitude {

    // Primitive double means an unset value is written as 0, never omitted.
    @XmlElement(name = "Decimal", namespace = "http://www.isotc211.org/2005/gco")
    protected double decimal;

    public double getDecimal() {
        return decimal;
    }

    // Stores any double unchanged, including NaN or values beyond plus or minus 90.
    public void setDecimal(double value) {
        this.decimal = value;
    }

}
