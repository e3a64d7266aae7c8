/*
 * JAXB binding for one GML feature association that carries a single geometry element.
 */
package com.torrerio.services.gml212;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

import net.opengis.gml.v_2_1_2.AbstractGeometryType;
import net.opengis.gml.v_2_1_2.FeatureAssociationType;

/**
 * 描述一个 Feature 的特征的基本内容
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FeaturePropertyType", propOrder = { "geometry" })
public class FeaturePropertyType extends FeatureAssociationType {
	// Bound through the _Geometry substitution group, so any concrete geometry element can fill
	// it, with the element name kept in the JAXBElement.
	@XmlElementRef(name = "_Geometry", namespace = "http://www.opengis.net/gml", type = JAXBElement.class)
	protected JAXBElement<? extends AbstractGeometryType> geometry;

	public JAXBElement<? extends AbstractGeometryType> getGeometry() {
		return geometry;
	}

	public void setGeometry(JAXBElement<? extends AbstractGeometryType> value) {
		this.geometry = value;
	}

	// False until a geometry is set, and false again after null is set.
	public boolean isSetGeometry() {
		return (this.geometry != null);
	}
}
