/*
 * JAXB binding for a GML feature property that carries one geometry element on top of the feature
 * association type.
 */
package com.torrerio.services.wps;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

import net.opengis.gml.v_2_1_2.AbstractGeometryType;
import net.opengis.gml.v_2_1_2.FeatureAssociationType;

/**
 * <p>
 * <code>FeaturePropertyType.java</code>
 * 
 * FeaturePropertyType 实体
 * </p>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FeaturePropertyType", propOrder = {
    "geometry"
})
public class FeaturePropertyType
    extends FeatureAssociationType
{

    // Holding a JAXBElement of any AbstractGeometryType subtype lets the concrete geometry's
    // element name travel with its value.
    @XmlElementRef(name = "_Geometry", namespace = "http://www.opengis.net/gml", type = JAXBElement.class)
    protected JAXBElement<? extends AbstractGeometryType> geometry;

    public JAXBElement<? extends AbstractGeometryType> getGeometry() {
        return geometry;
    }

    public void setGeometry(JAXBElement<? extends AbstractGeometryType> value) {
        this.geometry = value;
    }

    public boolean isSetGeometry() {
        // Null means absent; unlike the feature member list, no default is ever created.
        return (this.geometry!= null);
    }

}
