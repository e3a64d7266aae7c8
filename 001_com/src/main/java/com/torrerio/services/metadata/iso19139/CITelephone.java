package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for CI_Telephone. It has voice and facsimile children, written in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "voice",
    "facsimile"
})
@XmlRootElement(name = "CI_Telephone")
public class CITelephone {

    // Both children are required in the schema; a null field is left out on output rather than
    // rejected.
    @XmlElement(required = true)
    protected Voice voice;
    @XmlElement(required = true)
    protected Facsimile facsimile;

    /**
     * Gets the value of the voice property.
     * 
     * @return
     *     possible object is
     *     {@link Voice }
     *     
     */
    public Voice getVoice() {
        return voice;
    }

    /**
     * Sets the value of the voice property.
     * 
     * @param value
     *     allowed object is
     *     {@link Voice }
     *     
     */
    public void setVoice(Voice value) {
        this.voice = value;
    }

    /**
     * Gets the value of the facsimile property.
     * 
     * @return
     *     possible object is
     *     {@link Facsimile }
     *     
     */
    public Facsimile getFacsimile() {
        return facsimile;
    }

    /**
     * Sets the value of the facsimile property.
     * 
     * @param value
     *     allowed object is
     *     {@link Facsimile }
     *     
     */
    public void setFacsimile(Facsimile value) {
        this.facsimile = value;
    }

}
