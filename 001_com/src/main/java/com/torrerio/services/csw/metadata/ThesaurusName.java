package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>thesaurusName complex type</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciCitation"
})
@XmlRootElement(name = "thesaurusName")
public class ThesaurusName {

    // Marked required for the schema, yet a new ThesaurusName holds null here until setCICitation
    // is called, and the setter also takes null. Callers of getCICitation should check for it.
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
