package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Information about the frequency of resource updates, and the scope of those updates.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_MaintenanceInformation"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mdMaintenanceInformation"
})
@XmlRootElement(name = "resourceMaintenance")
public class ResourceMaintenance {

    // The explicit element name is required because the field name differs from the schema name
    // MD_MaintenanceInformation.
    @XmlElement(name = "MD_MaintenanceInformation", required = true)
    protected MDMaintenanceInformation mdMaintenanceInformation;

    /**
     * 获取mdMaintenanceInformation属性的值。
     *
     * @return possible object is
     * {@link MDMaintenanceInformation }
     */
    public MDMaintenanceInformation getMDMaintenanceInformation() {
        // Returns null when no maintenance information was set or found in the parsed XML.
        return mdMaintenanceInformation;
    }

    /**
     * 设置mdMaintenanceInformation属性的值。
     *
     * @param value allowed object is
     *              {@link MDMaintenanceInformation }
     */
    public void setMDMaintenanceInformation(MDMaintenanceInformation value) {
        this.mdMaintenanceInformation = value;
    }

}
