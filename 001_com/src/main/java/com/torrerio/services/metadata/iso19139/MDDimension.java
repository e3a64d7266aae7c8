package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class is mapped by field access. propOrder fixes the child order as dimensionName,
 * dimensionSize, then resolution.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "dimensionName", "dimensionSize", "resolution" })
@XmlRootElement(name = "MD_Dimension")
public class MDDimension
{
    // The required flag only affects the schema. A null dimensionName is left out when
    // marshalling, and nothing checks for it.
    @XmlElement(required = true)
    protected DimensionName dimensionName;
    @XmlElement(required = true)
    protected DimensionSize dimensionSize;
    @XmlElement(required = true)
    protected Resolution resolution;

    /**
     * Get the value of dimensionName property.
     * 
     * @return possible object is {@link DimensionName}
     * 
     */
    public DimensionName getDimensionName()
    {
        return dimensionName;
    }

    /**
     * Set the value of the dimensionName property.
     * 
     * @param value
     *            allowed object is {@link DimensionName}
     * 
     */
    public void setDimensionName(DimensionName value)
    {
        dimensionName = value;
    }

    /**
     * Get the value of dimensionSize property.
     * 
     * @return possible object is {@link DimensionSize}
     * 
     */
    public DimensionSize getDimensionSize()
    {
        return dimensionSize;
    }

    /**
     * Set the value of the dimensionSize property.
     * 
     * @param value
     *            allowed object is {@link DimensionSize}
     * 
     */
    public void setDimensionSize(DimensionSize value)
    {
        dimensionSize = value;
    }

    /**
     * Get the value of resolution property.
     * 
     * @return possible object is {@link Resolution}
     * 
     */
    public Resolution getResolution()
    {
        return resolution;
    }

    /**
     * Set the value of the resolution property.
     * 
     * @param value
     *            allowed object is {@link Resolution}
     * 
     */
    public void setResolution(Resolution value)
    {
        resolution = value;
    }

}
