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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_GridSpatialRepresentation" minOccurs="0"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_VectorSpatialRepresentation" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"mdGridSpatialRepresentation",
		"mdVectorSpatialRepresentation"
})
@XmlRootElement(name = "spatialRepresentationInfo")
public class SpatialRepresentationInfo {

	// Both children are optional and listed in propOrder, so grid comes before vector when
	// marshalled. Either may be null, and nothing here stops both being set or both being empty.
	@XmlElement(name = "MD_GridSpatialRepresentation")
	protected MDGridSpatialRepresentation mdGridSpatialRepresentation;
	// Like the grid field, this sits in the default gmd namespace and is left out of the output
	// when it is null.
	@XmlElement(name = "MD_VectorSpatialRepresentation")
	protected MDVectorSpatialRepresentation mdVectorSpatialRepresentation;

	/**
	 * Gets the value of the mdGridSpatialRepresentation property.
	 *
	 * @return possible object is {@link MDGridSpatialRepresentation }
	 */
	public MDGridSpatialRepresentation getMDGridSpatialRepresentation() {
		// Null when the document had no MD_GridSpatialRepresentation child.
		return mdGridSpatialRepresentation;
	}

	/**
	 * Sets the value of the mdGridSpatialRepresentation property.
	 *
	 * @param value allowed object is {@link MDGridSpatialRepresentation }
	 */
	public void setMDGridSpatialRepresentation(MDGridSpatialRepresentation value) {
		// Setting this does not clear the vector representation; the two fields are independent.
		this.mdGridSpatialRepresentation = value;
	}

	/**
	 * Gets the value of the mdVectorSpatialRepresentation property.
	 *
	 * @return possible object is {@link MDVectorSpatialRepresentation }
	 */
	public MDVectorSpatialRepresentation getMDVectorSpatialRepresentation() {
		// Null when the document had no MD_VectorSpatialRepresentation child.
		return mdVectorSpatialRepresentation;
	}

	/**
	 * Sets the value of the mdVectorSpatialRepresentation property.
	 *
	 * @param value allowed object is {@link MDVectorSpatialRepresentation }
	 */
	public void setMDVectorSpatialRepresentation(MDVectorSpatialRepresentation value) {
		// Passing null removes the element from later marshalled output.
		this.mdVectorSpatialRepresentation = value;
	}

}
