/*
 * Maps the northBoundLatitude element to one gco:Decimal child that holds a double.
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
@XmlRootElement(name = "northBoundLatitude")
public class NorthBoundLatitude {

    // A primitive double, so an absent Decimal element leaves 0.0 rather than null, and a value is
    // always written on output, even when it was never set.
    @XmlElement(name = "Decimal", namespace = "http://www.isotc211.org/2005/gco")
    protected double decimal;

    

    public double getDecimal() {
        return decimal;
    }

    

    public void setDecimal(double decimal) {
        this.decimal = decimal;
    }

}
