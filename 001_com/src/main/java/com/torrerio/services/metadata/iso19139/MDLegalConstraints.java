package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the children as accessConstraints, useConstraints, then otherConstraints,
 * whatever order the fields are declared in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "accessConstraints", "useConstraints", "otherConstraints" })
@XmlRootElement(name = "MD_LegalConstraints")
public class MDLegalConstraints
{
    // required = true only shapes the schema. A null constraint is left out of the output rather
    // than rejected.
    @XmlElement(required = true)
    protected AccessConstraints accessConstraints;
    @XmlElement(required = true)
    protected UseConstraints useConstraints;
    @XmlElement(required = true)
    protected OtherConstraints otherConstraints;

    /**
     * Get the value of the accessConstraints property.
     * 
     * @return possible object is {@link AccessConstraints }
     * 
     */
    public AccessConstraints getAccessConstraints()
    {
        return accessConstraints;
    }

    /**
     * Set the value of the accessConstraints property.
     * 
     * @param value
     *            allowed object is {@link AccessConstraints }
     * 
     */
    public void setAccessConstraints(AccessConstraints value)
    {
        accessConstraints = value;
    }

    /**
     * Get the value of the useConstraints property.
     * 
     * @return possible object is {@link UseConstraints }
     * 
     */
    public UseConstraints getUseConstraints()
    {
        return useConstraints;
    }

    /**
     * Set the value of the useConstraints property.
     * 
     * @param value
     *            allowed object is {@link UseConstraints }
     * 
     */
    public void setUseConstraints(UseConstraints value)
    {
        useConstraints = value;
    }

    /**
     * Get the value of the otherConstraints property.
     * 
     * @return possible object is {@link OtherConstraints }
     * 
     */
    public OtherConstraints getOtherConstraints()
    {
        return otherConstraints;
    }

    /**
     * Set the value of the otherConstraints property.
     * 
     * @param value
     *            allowed object is {@link OtherConstraints }
     * 
     */
    public void setOtherConstraints(OtherConstraints value)
    {
        otherConstraints = value;
    }

}
