/*
 * Binds an MD_MaintenanceInformation element through JAXB field access. It writes
 * maintenanceAndUpdateFrequency, then dateOfNextUpdate, in the order propOrder fixes.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "",
    propOrder = {"maintenanceAndUpdateFrequency", "dateOfNextUpdate"}
)
@XmlRootElement(
    name = "MD_MaintenanceInformation"
)
public class MDMaintenanceInformation {
    // Both children are marked required only for schema generation. A null field is left out of
    // the output, so nothing forces callers to set both.
    @XmlElement(
        required = true
    )
    protected MaintenanceAndUpdateFrequency maintenanceAndUpdateFrequency;
    @XmlElement(
        required = true
    )
    protected DateOfNextUpdate dateOfNextUpdate;

    public MaintenanceAndUpdateFrequency getMaintenanceAndUpdateFrequency() {
        return this.maintenanceAndUpdateFrequency;
    }

    public void setMaintenanceAndUpdateFrequency(MaintenanceAndUpdateFrequency value) {
        this.maintenanceAndUpdateFrequency = value;
    }

    public DateOfNextUpdate getDateOfNextUpdate() {
        return this.dateOfNextUpdate;
    }

    public void setDateOfNextUpdate(DateOfNextUpdate value) {
        this.dateOfNextUpdate = value;
    }
}
