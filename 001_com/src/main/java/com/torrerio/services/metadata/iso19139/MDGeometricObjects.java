package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The children are written in the order geometricObjectType, then geometricObjectCount, as set by
 * propOrder and not by field order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "geometricObjectType", "geometricObjectCount" })
@XmlRootElement(name = "MD_GeometricObjects")
public class MDGeometricObjects
{
    // The required flag only affects the schema. Null fields are left out when marshalling, and
    // the setters accept null.
    @XmlElement(required = true)
    protected GeometricObjectType geometricObjectType;
    @XmlElement(required = true)
    protected GeometricObjectCount geometricObjectCount;

    /**
     * Get the value of geometricObjectType property.
     * 
     * @return possible object is {@link GeometricObjectType}
     * 
     */
    public GeometricObjectType getGeometricObjectType()
    {
        return geometricObjectType;
    }

    /**
     * Set the value of the geometricObjectType property.
     * 
     * @param value
     *            allowed object is {@link GeometricObjectType}
     * 
     */
    public void setGeometricObjectType(GeometricObjectType value)
    {
        geometricObjectType = value;
    }

    /**
     * Get the value of geometricObjectCount property.
     * 
     * @return possible object is {@link GeometricObjectCount}
     * 
     */
    public GeometricObjectCount getGeometricObjectCount()
    {
        return geometricObjectCount;
    }

    /**
     * Set the value of the geometricObjectCount property.
     * 
     * @param value
     *            allowed object is {@link GeometricObjectCount}
     * 
     */
    public void setGeometricObjectCount(GeometricObjectCount value)
    {
        geometricObjectCount = value;
    }

}
