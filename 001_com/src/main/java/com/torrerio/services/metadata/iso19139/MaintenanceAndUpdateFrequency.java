/*
 * Wraps the maintenanceAndUpdateFrequency property element around a single
 * MD_MaintenanceFrequencyCode child, nesting a code element inside a property element.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mdMaintenanceFrequencyCode"
})
@XmlRootElement(name = "maintenanceAndUpdateFrequency")
public class MaintenanceAndUpdateFrequency {

    // The explicit name is needed because the field name differs from the element name; without it
    // JAXB would map an element called mdMaintenanceFrequencyCode instead.
    @XmlElement(name = "MD_MaintenanceFrequencyCode", required = true)
    protected MDMaintenanceFrequencyCode mdMaintenanceFrequencyCode;



    // The accessors use an upper-case MD prefix while the field uses md; the mismatch does not
    // affect binding, because JAXB works through the field.
    public MDMaintenanceFrequencyCode getMDMaintenanceFrequencyCode() {
        return mdMaintenanceFrequencyCode;
    }



    public void setMDMaintenanceFrequencyCode(MDMaintenanceFrequencyCode mdMaintenanceFrequencyCode) {
        this.mdMaintenanceFrequencyCode = mdMaintenanceFrequencyCode;
    }

}
