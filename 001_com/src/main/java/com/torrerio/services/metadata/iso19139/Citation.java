package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the citation element, holding one required CI_Citation child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciCitation"
})
@XmlRootElement(name = "citation")
public class Citation {

    // The element name CI_Citation is given explicitly because the Java field name differs.
    @XmlElement(name = "CI_Citation", required = true)
    protected CICitation ciCitation;

    /**
     * Gets the value of the ciCitation property.
     * 
     * @return
     *     possible object is
     *     {@link CICitation }
     *     
     */
    public CICitation getCICitation() {
        return ciCitation;
    }

    /**
     * Sets the value of the ciCitation property.
     * 
     * @param value
     *     allowed object is
     *     {@link CICitation }
     *     
     */
    public void setCICitation(CICitation value) {
        this.ciCitation = value;
    }

}
