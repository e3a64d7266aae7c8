/*
 * Binds an MD_GeometricObjects element through JAXB field access. It pairs a geometricObjectType
 * child with a geometricObjectCount child and writes them in that order, as propOrder fixes.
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
    propOrder = {"geometricObjectType", "geometricObjectCount"}
)
@XmlRootElement(
    name = "MD_GeometricObjects"
)
public class MDGeometricObjects {
    // Both children are marked required for schema generation only. Leaving either field null
    // simply drops that element from the marshalled XML.
    @XmlElement(
        required = true
    )
    protected GeometricObjectType geometricObjectType;
    @XmlElement(
        required = true
    )
    protected GeometricObjectCount geometricObjectCount;

    public GeometricObjectType getGeometricObjectType() {
        return this.geometricObjectType;
    }

    public void setGeometricObjectType(GeometricObjectType value) {
        this.geometricObjectType = value;
    }

    public GeometricObjectCount getGeometricObjectCount() {
        return this.geometricObjectCount;
    }

    public void setGeometricObjectCount(GeometricObjectCount value) {
        this.geometricObjectCount = value;
    }
}
