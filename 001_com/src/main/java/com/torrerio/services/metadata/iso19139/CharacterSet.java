package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the characterSet element, holding one required MD_CharacterSetCode child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdCharacterSetCode"
})
@XmlRootElement(name = "characterSet")
public class CharacterSet {

    // The explicit element name is needed because it differs from the Java field name.
    @XmlElement(name = "MD_CharacterSetCode", required = true)
    protected MDCharacterSetCode mdCharacterSetCode;

    /**
     * Gets the value of the mdCharacterSetCode property.
     * 
     * @return
     *     possible object is
     *     {@link MDCharacterSetCode }
     *     
     */
    public MDCharacterSetCode getMDCharacterSetCode() {
        return mdCharacterSetCode;
    }

    /**
     * Sets the value of the mdCharacterSetCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link MDCharacterSetCode }
     *     
     */
    public void setMDCharacterSetCode(MDCharacterSetCode value) {
        this.mdCharacterSetCode = value;
    }

}
