package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the dateType element, holding one required CI_DateTypeCode child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ciDateTypeCode"
})
@XmlRootElement(name = "dateType")
public class DateType {

    // The explicit element name is needed because it differs from the Java field name.
    @XmlElement(name = "CI_DateTypeCode", required = true)
    protected CIDateTypeCode ciDateTypeCode;

    /**
     * Gets the value of the ciDateTypeCode property.
     * 
     * @return
     *     possible object is
     *     {@link CIDateTypeCode }
     *     
     */
    public CIDateTypeCode getCIDateTypeCode() {
        return ciDateTypeCode;
    }

    /**
     * Sets the value of the ciDateTypeCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link CIDateTypeCode }
     *     
     */
    public void setCIDateTypeCode(CIDateTypeCode value) {
        this.ciDateTypeCode = value;
    }

}
