package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}maintenanceAndUpdateFrequency"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}dateOfNextUpdate"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "maintenanceAndUpdateFrequency",
    "dateOfNextUpdate"
})
@XmlRootElement(name = "MD_MaintenanceInformation")
public class MDMaintenanceInformation {

    // Both children are required in the schema and written in propOrder order, frequency first.
    // Neither is checked for null at runtime.
    @XmlElement(required = true)
    protected MaintenanceAndUpdateFrequency maintenanceAndUpdateFrequency;
    @XmlElement(required = true)
    protected DateOfNextUpdate dateOfNextUpdate;

    /**
     * 获取maintenanceAndUpdateFrequency属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MaintenanceAndUpdateFrequency }
     *     
     */
    public MaintenanceAndUpdateFrequency getMaintenanceAndUpdateFrequency() {
        // Null if the frequency element was absent.
        return maintenanceAndUpdateFrequency;
    }

    /**
     * 设置maintenanceAndUpdateFrequency属性的值。
     * 
     * @param maintenanceAndUpdateFrequency
     *     allowed object is
     *     {@link MaintenanceAndUpdateFrequency }
     *     
     */
    public void setMaintenanceAndUpdateFrequency(MaintenanceAndUpdateFrequency maintenanceAndUpdateFrequency) {
        this.maintenanceAndUpdateFrequency = maintenanceAndUpdateFrequency;
    }

    /**
     * 获取dateOfNextUpdate属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DateOfNextUpdate }
     *     
     */
    public DateOfNextUpdate getDateOfNextUpdate() {
        return dateOfNextUpdate;
    }

    /**
     * 设置dateOfNextUpdate属性的值。
     * 
     * @param dateOfNextUpdate
     *     allowed object is
     *     {@link DateOfNextUpdate }
     *     
     */
    public void setDateOfNextUpdate(DateOfNextUpdate dateOfNextUpdate) {
        this.dateOfNextUpdate = dateOfNextUpdate;
    }

}
