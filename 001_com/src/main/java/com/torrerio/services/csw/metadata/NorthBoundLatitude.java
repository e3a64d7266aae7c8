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

    // Primitive short means an unset value is written as 0, never omitted; latitudes with
    // fractions cannot be held.
    @XmlElement(name = "Decimal", namespace = "http://www.isotc211.org/2005/gco")
    protected short decimal;

    public short getDecimal() {
        return decimal;
    }

    public void setDecimal(short value) {
        this.decimal = value;
    }

}
