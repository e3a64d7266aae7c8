/*
 * It has no fields, so JAXB marshals it as an empty maintenanceAndUpdateFrequency element and
 * reads no content back from it.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "maintenanceAndUpdateFrequency")
public class MaintenanceAndUpdateFrequency {

}
