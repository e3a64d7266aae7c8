/*
 * JAXB binding for a GML 2.1.2 feature collection whose body is a list of feature members. Each
 * member is wrapped in a JAXBElement so that substituted element names survive marshalling.
 */
package com.torrerio.services.gml212;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

import net.opengis.gml.v_2_1_2.AbstractFeatureCollectionBaseType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FeatureCollectionType", propOrder = { "featureMember" })
public class FeatureCollectionType extends AbstractFeatureCollectionBaseType {

	@XmlElementRef(name = "_featureMember", namespace = "http://www.opengis.net/gml", type = JAXBElement.class)
	protected List<JAXBElement<FeaturePropertyType>> featureMember;

	public List<JAXBElement<FeaturePropertyType>> getFeatureMember() {

		// The list is created on first access and returned live, so changes to it change this
		// object.
		if (featureMember == null) {
			featureMember = new ArrayList<JAXBElement<FeaturePropertyType>>();
		}
		return featureMember;
	}

	public boolean isSetFeatureMember() {
		return ((this.featureMember != null) && (!this.featureMember.isEmpty()));
	}

	public void unsetFeatureMember() {
		this.featureMember = null;
	}

	public void setFeatureMember(List<JAXBElement<FeaturePropertyType>> items) {
		// Appends rather than replaces: two existing members plus three items gives five.
		this.getFeatureMember().addAll(items);
	}
	
	public Object createNewInstance() {
		return new FeatureCollectionType();
	}

}
