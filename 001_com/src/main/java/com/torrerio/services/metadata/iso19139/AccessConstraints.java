package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the accessConstraints element, holding one required MD_RestrictionCode child.
 * With FIELD access, the fields are bound directly rather than the getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdRestrictionCode"
})
@XmlRootElement(name = "accessConstraints")
public class AccessConstraints {

    // required=true only affects the generated schema; JAXB still marshals a null field by leaving
    // the element out.
    @XmlElement(name = "MD_RestrictionCode", required = true)
    protected MDRestrictionCode mdRestrictionCode;

    /**
     * Gets the value of the mdRestrictionCode property.
     * 
     * @return
     *     possible object is
     *     {@link MDRestrictionCode }
     *     
     */
    public MDRestrictionCode getMDRestrictionCode() {
        return mdRestrictionCode;
    }

    /**
     * Sets the value of the mdRestrictionCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link MDRestrictionCode }
     *     
     */
    public void setMDRestrictionCode(MDRestrictionCode value) {
        this.mdRestrictionCode = value;
    }

}
