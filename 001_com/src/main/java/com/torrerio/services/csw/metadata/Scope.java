package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>scope complex type</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dqScope"
})
@XmlRootElement(name = "scope")
public class Scope {

    // Declared required only for the generated schema. Neither the setter nor this class checks
    // for null, so a Scope without DQ_Scope can still be built.
    @XmlElement(name = "DQ_Scope", required = true)
    protected DQScope dqScope;

    /**
     * Gets the value of the dqScope property.
     * 
     * @return
     *     possible object is
     *     {@link DQScope }
     *     
     */
    public DQScope getDQScope() {
        return dqScope;
    }

    /**
     * Sets the value of the dqScope property.
     * 
     * @param value
     *     allowed object is
     *     {@link DQScope }
     *     
     */
    public void setDQScope(DQScope value) {
        this.dqScope = value;
    }

}
