package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The gmd:address element holding a CI_Address.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciAddress"
})
@XmlRootElement(name = "address")
public class Address {

    // No namespace is given here, so the CI_Address child follows the package default rather than
    // gco.
    @XmlElement(name = "CI_Address", required = true)
    protected CIAddress ciAddress;

    public CIAddress getCIAddress() {
        return ciAddress;
    }

    public void setCIAddress(CIAddress value) {
        this.ciAddress = value;
    }
}
