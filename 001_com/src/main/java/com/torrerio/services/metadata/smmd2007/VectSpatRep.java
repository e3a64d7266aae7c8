/*
 * Holds topLvl and geoObjType as two strings bound by JAXB to a VectSpatRep element, written in
 * that order.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "topLvl", "geoObjType" })
@XmlRootElement(name = "VectSpatRep")
public class VectSpatRep implements Serializable {

	private static final long serialVersionUID = 1L;

	// Both values are stored and written exactly as given, with no check against a set of known
	// codes.
	@XmlElement(required = true)
	protected String topLvl;
	@XmlElement(required = true)
	protected String geoObjType;

	public String getTopLvl() {
		return topLvl;
	}

	public void setTopLvl(String value) {
		this.topLvl = value;
	}

	public String getGeoObjType() {
		return geoObjType;
	}

	public void setGeoObjType(String value) {
		this.geoObjType = value;
	}

}
