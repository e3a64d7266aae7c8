package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the contact element, holding one required CI_ResponsibleParty child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciResponsibleParty"
})
@XmlRootElement(name = "contact")
public class Contact {

    // The explicit element name is needed because it differs from the Java field name.
    @XmlElement(name = "CI_ResponsibleParty", required = true)
    protected CIResponsibleParty ciResponsibleParty;

    /**
     * Gets the value of the ciResponsibleParty property.
     * 
     * @return
     *     possible object is
     *     {@link CIResponsibleParty }
     *     
     */
    public CIResponsibleParty getCIResponsibleParty() {
        return ciResponsibleParty;
    }

    /**
     * Sets the value of the ciResponsibleParty property.
     * 
     * @param value
     *     allowed object is
     *     {@link CIResponsibleParty }
     *     
     */
    public void setCIResponsibleParty(CIResponsibleParty value) {
        this.ciResponsibleParty = value;
    }

}
