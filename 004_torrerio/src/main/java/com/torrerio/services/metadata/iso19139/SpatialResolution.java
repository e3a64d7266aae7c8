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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_Resolution"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"mdResolution"
})
@XmlRootElement(name = "spatialResolution")
public class SpatialResolution {

	// The MD_Resolution element uses the default gmd namespace from package-info. Marking it
	// required does not make JAXB fail on a missing element, so the field may be null.
	@XmlElement(name = "MD_Resolution", required = true)
	protected MDResolution mdResolution;

	/**
	 * Gets the value of the mdResolution property.
	 *
	 * @return possible object is {@link MDResolution }
	 */
	public MDResolution getMDResolution() {
		// Null when no MD_Resolution child was present.
		return mdResolution;
	}

	/**
	 * Sets the value of the mdResolution property.
	 *
	 * @param value allowed object is {@link MDResolution }
	 */
	public void setMDResolution(MDResolution value) {
		// Null omits the MD_Resolution element from marshalled output.
		this.mdResolution = value;
	}

}
