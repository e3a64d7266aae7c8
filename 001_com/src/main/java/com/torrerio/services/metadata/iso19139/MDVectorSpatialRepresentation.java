/*
 * Maps MD_VectorSpatialRepresentation to two nested wrapper elements, a topology level and the
 * geometric objects. The propOrder fixes the output order, topologyLevel first and
 * geometricObjects second, however the fields are later set.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "topologyLevel",
    "geometricObjects"
})
@XmlRootElement(name = "MD_VectorSpatialRepresentation")
public class MDVectorSpatialRepresentation {

    // Both children are required only for schema generation; either can be null after reading a
    // document that lacks it, and a null child is omitted on output.
    @XmlElement(required = true)
    protected TopologyLevel topologyLevel;
    @XmlElement(required = true)
    protected GeometricObjects geometricObjects;

    

    public TopologyLevel getTopologyLevel() {
        return topologyLevel;
    }

    

    public void setTopologyLevel(TopologyLevel topologyLevel) {
        this.topologyLevel = topologyLevel;
    }

    

    public GeometricObjects getGeometricObjects() {
        return geometricObjects;
    }

    

    public void setGeometricObjects(GeometricObjects geometricObjects) {
        this.geometricObjects = geometricObjects;
    }

}
