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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_TopologyLevelCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"mdTopologyLevelCode"
})
@XmlRootElement(name = "topologyLevel")
public class TopologyLevel {

	// The element uses the default gmd namespace. required = true only affects schema generation,
	// so a document without MD_TopologyLevelCode unmarshals with this field null rather than
	// failing.
	@XmlElement(name = "MD_TopologyLevelCode", required = true)
	protected MDTopologyLevelCode mdTopologyLevelCode;

	/**
	 * Gets the value of the mdTopologyLevelCode property.
	 *
	 * @return possible object is {@link MDTopologyLevelCode }
	 */
	public MDTopologyLevelCode getMDTopologyLevelCode() {
		// Null if the element was not in the input.
		return mdTopologyLevelCode;
	}

	/**
	 * Sets the value of the mdTopologyLevelCode property.
	 *
	 * @param value allowed object is {@link MDTopologyLevelCode }
	 */
	public void setMDTopologyLevelCode(MDTopologyLevelCode value) {
		// A null value leaves the element out of marshalled output.
		this.mdTopologyLevelCode = value;
	}

}
