package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The children are ordered as maintenanceAndUpdateFrequency, then dateOfNextUpdate, as set by
 * propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "maintenanceAndUpdateFrequency", "dateOfNextUpdate" })
@XmlRootElement(name = "MD_MaintenanceInformation")
public class MDMaintenanceInformation
{
    // The required markers only shape the schema. Either field may be null, and a null field is
    // left out when marshalling.
    @XmlElement(required = true)
    protected MaintenanceAndUpdateFrequency maintenanceAndUpdateFrequency;
    @XmlElement(required = true)
    protected DateOfNextUpdate dateOfNextUpdate;

    /**
     * Get the value of the maintenanceAndUpdateFrequency property.
     * 
     * @return possible object is {@link MaintenanceAndUpdateFrequency }
     * 
     */
    public MaintenanceAndUpdateFrequency getMaintenanceAndUpdateFrequency()
    {
        return maintenanceAndUpdateFrequency;
    }

    /**
     * Set the value of the maintenanceAndUpdateFrequency property.
     * 
     * @param value
     *            allowed object is {@link MaintenanceAndUpdateFrequency }
     * 
     */
    public void setMaintenanceAndUpdateFrequency(MaintenanceAndUpdateFrequency value)
    {
        maintenanceAndUpdateFrequency = value;
    }

    /**
     * Get the value of the dateOfNextUpdate property.
     * 
     * @return possible object is {@link DateOfNextUpdate }
     * 
     */
    public DateOfNextUpdate getDateOfNextUpdate()
    {
        return dateOfNextUpdate;
    }

    /**
     * Set the value of the dateOfNextUpdate property.
     * 
     * @param value
     *            allowed object is {@link DateOfNextUpdate }
     * 
     */
    public void setDateOfNextUpdate(DateOfNextUpdate value)
    {
        dateOfNextUpdate = value;
    }

}
