package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>series complex type</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciSeries"
})
@XmlRootElement(name = "series")
public class Series {

    // Required only in the schema sense. setCISeries accepts null, and nothing here rejects a
    // series whose CI_Series element is absent, which leaves this field null.
    @XmlElement(name = "CI_Series", required = true)
    protected CISeries ciSeries;

    /**
     * Gets the value of the ciSeries property.
     * 
     * @return
     *     possible object is
     *     {@link CISeries }
     *     
     */
    public CISeries getCISeries() {
        return ciSeries;
    }

    /**
     * Sets the value of the ciSeries property.
     * 
     * @param value
     *     allowed object is
     *     {@link CISeries }
     *     
     */
    public void setCISeries(CISeries value) {
        this.ciSeries = value;
    }

}
