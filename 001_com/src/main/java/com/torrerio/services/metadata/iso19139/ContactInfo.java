package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the contactInfo element, holding one required CI_Contact child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciContact"
})
@XmlRootElement(name = "contactInfo")
public class ContactInfo {

    // The element name CI_Contact is given explicitly because the Java field name differs.
    @XmlElement(name = "CI_Contact", required = true)
    protected CIContact ciContact;

    /**
     * Gets the value of the ciContact property.
     * 
     * @return
     *     possible object is
     *     {@link CIContact }
     *     
     */
    public CIContact getCIContact() {
        return ciContact;
    }

    /**
     * Sets the value of the ciContact property.
     * 
     * @param value
     *     allowed object is
     *     {@link CIContact }
     *     
     */
    public void setCIContact(CIContact value) {
        this.ciContact = value;
    }

}
