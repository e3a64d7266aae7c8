/*
 * Binds resourceMaintenance as a container for a single MD_MaintenanceInformation child, with the
 * getter and setter exposing that one field directly.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"mdMaintenanceInformation"})
@XmlRootElement(name = "resourceMaintenance")
public class ResourceMaintenance {

    // The element name is given explicitly because the field name mdMaintenanceInformation differs
    // from MD_MaintenanceInformation. When the field is null, the child is omitted.
    @XmlElement(name = "MD_MaintenanceInformation", required = true)
    protected MDMaintenanceInformation mdMaintenanceInformation;

    public MDMaintenanceInformation getMDMaintenanceInformation() {
        return mdMaintenanceInformation;
    }

    public void setMDMaintenanceInformation(MDMaintenanceInformation value) {
        this.mdMaintenanceInformation = value;
    }

}
