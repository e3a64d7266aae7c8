/*
 * Binds a geometricObjects element to a single MD_GeometricObjects child, wrapping it so the child
 * can sit under the parent's geometricObjects element name.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdGeometricObjects"
})
@XmlRootElement(name = "geometricObjects")
public class GeometricObjects {
    @XmlElement(name = "MD_GeometricObjects", required = true)
    protected MDGeometricObjects mdGeometricObjects;
    /**
     * GeometricObjects
     * 
     */
    public MDGeometricObjects getMDGeometricObjects() {
        // The stored reference is returned rather than a copy, so changes made to the returned
        // object appear the next time this wrapper is marshalled.
        return mdGeometricObjects;
    }

    /**
     * 设置mdGeometricObjects属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDGeometricObjects }
     *     
     */
    public void setMDGeometricObjects(MDGeometricObjects value) {
        this.mdGeometricObjects = value;
    }

}
