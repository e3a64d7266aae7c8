package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_SpatialRepresentationTypeCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"mdSpatialRepresentationTypeCode"
})
@XmlRootElement(name = "spatialRepresentationType")
public class SpatialRepresentationType {

	// required = true only affects generated schemas, not unmarshalling. A document without this
	// code element still leaves the field null, so callers must check for null.
	@XmlElement(name = "MD_SpatialRepresentationTypeCode", required = true)
	protected MDSpatialRepresentationTypeCode mdSpatialRepresentationTypeCode;

	/**
	 * Gets the value of the mdSpatialRepresentationTypeCode property.
	 *
	 * @return possible object is {@link MDSpatialRepresentationTypeCode }
	 */
	public MDSpatialRepresentationTypeCode getMDSpatialRepresentationTypeCode() {
		// May return null if the element was absent from the input.
		return mdSpatialRepresentationTypeCode;
	}

	/**
	 * Sets the value of the mdSpatialRepresentationTypeCode property.
	 *
	 * @param value allowed object is {@link MDSpatialRepresentationTypeCode }
	 */
	public void setMDSpatialRepresentationTypeCode(MDSpatialRepresentationTypeCode value) {
		// A null value drops the element when the object is marshalled.
		this.mdSpatialRepresentationTypeCode = value;
	}

}
