package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>MD_VectorSpatialRepresentation的 Java 类。
 * 
 * <p>依次包含必需的 topologyLevel 和 geometricObjects 元素。
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "topologyLevel",
    "geometricObjects"
})
@XmlRootElement(name = "MD_VectorSpatialRepresentation")
public class MDVectorSpatialRepresentation {

    // propOrder writes topologyLevel before geometricObjects. Keep that list in step if fields are
    // renamed or added, because JAXB rejects propOrder names that match no field.
    @XmlElement(required = true)
    protected TopologyLevel topologyLevel;
    // Required, but a null value is only left out on marshalling, with no error. Set both fields
    // for a valid MD_VectorSpatialRepresentation.
    @XmlElement(required = true)
    protected GeometricObjects geometricObjects;

    /**
     * 获取topologyLevel属性的值。
     * 
     * @return
     *     possible object is
     *     {@link TopologyLevel }
     *     
     */
    public TopologyLevel getTopologyLevel() {
        return topologyLevel;
    }

    /**
     * 设置topologyLevel属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link TopologyLevel }
     *     
     */
    public void setTopologyLevel(TopologyLevel value) {
        this.topologyLevel = value;
    }

    /**
     * 获取geometricObjects属性的值。
     * 
     * @return
     *     possible object is
     *     {@link GeometricObjects }
     *     
     */
    public GeometricObjects getGeometricObjects() {
        return geometricObjects;
    }

    /**
     * 设置geometricObjects属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link GeometricObjects }
     *     
     */
    public void setGeometricObjects(GeometricObjects value) {
        this.geometricObjects = value;
    }

}
