/*
 * Wraps a single MD_MaintenanceInformation child inside a resourceMaintenance element. The
 * anonymous type with one propOrder entry fixes the content to that one element. Field access
 * means JAXB writes the field even if the setter is never called.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>定义resourceMaintenance元素的类型。
 * <p>
 * <p>.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mdMaintenanceInformation"
})
@XmlRootElement(name = "resourceMaintenance")
public class ResourceMaintenance {

    // The required flag is advisory here; unmarshalling input that lacks this child leaves the
    // field null.
    @XmlElement(name = "MD_MaintenanceInformation", required = true)
    protected MDMaintenanceInformation mdMaintenanceInformation;

    /**
     * 获取mdMaintenanceInformation属性的值。
     *
     * @return possible object is
     * {@link MDMaintenanceInformation }
     */
    public MDMaintenanceInformation getMDMaintenanceInformation() {
        return mdMaintenanceInformation;
    }

    /**
     * 设置mdMaintenanceInformation属性的值。
     *
     * @param value allowed object is
     *              {@link MDMaintenanceInformation }
     */
    public void setMDMaintenanceInformation(MDMaintenanceInformation value) {
        // Keeps the caller's instance rather than copying it, so the wrapper and the caller share
        // it.
        this.mdMaintenanceInformation = value;
    }

}
