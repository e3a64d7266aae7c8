package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>status complex type</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdProgressCode"
})
@XmlRootElement(name = "status")
public class Status {

    // required=true shapes the schema only. The field can still be null after construction or
    // after setMDProgressCode(null), so callers of getMDProgressCode must handle a missing
    // progress code.
    @XmlElement(name = "MD_ProgressCode", required = true)
    protected MDProgressCode mdProgressCode;

    /**
     * Gets the value of the mdProgressCode property.
     * 
     * @return
     *     possible object is
     *     {@link MDProgressCode }
     *     
     */
    public MDProgressCode getMDProgressCode() {
        return mdProgressCode;
    }

    /**
     * Sets the value of the mdProgressCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link MDProgressCode }
     *     
     */
    public void setMDProgressCode(MDProgressCode value) {
        this.mdProgressCode = value;
    }

}
