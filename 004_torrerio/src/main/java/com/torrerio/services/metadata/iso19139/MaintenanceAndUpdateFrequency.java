/*
 * Wraps one MD_MaintenanceFrequencyCode child inside a maintenanceAndUpdateFrequency root element
 * so JAXB can marshal and unmarshal it, binding through the field rather than the accessors.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>maintenanceAndUpdateFrequency的 Java 类。
 * 
 * <p>包含一个必需的 MD_MaintenanceFrequencyCode 元素。
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdMaintenanceFrequencyCode"
})
@XmlRootElement(name = "maintenanceAndUpdateFrequency")
public class MaintenanceAndUpdateFrequency {

    // The explicit name ties this field to the MD_MaintenanceFrequencyCode tag, while propOrder
    // refers to the Java field name, so renaming the field means updating propOrder too.
    @XmlElement(name = "MD_MaintenanceFrequencyCode", required = true)
    protected MDMaintenanceFrequencyCode mdMaintenanceFrequencyCode;

    /**
     * 获取mdMaintenanceFrequencyCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDMaintenanceFrequencyCode }
     *     
     */
    public MDMaintenanceFrequencyCode getMDMaintenanceFrequencyCode() {
        // Null when the element was absent from the input.
        return mdMaintenanceFrequencyCode;
    }

    /**
     * 设置mdMaintenanceFrequencyCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDMaintenanceFrequencyCode }
     *     
     */
    public void setMDMaintenanceFrequencyCode(MDMaintenanceFrequencyCode value) {
        this.mdMaintenanceFrequencyCode = value;
    }

}
