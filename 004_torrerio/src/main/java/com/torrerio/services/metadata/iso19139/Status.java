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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_ProgressCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"mdProgressCode"
})
@XmlRootElement(name = "status")
public class Status {

	// required = true is not enforced when reading, so documents without MD_ProgressCode leave
	// this field null. The element takes the gmd namespace by default.
	@XmlElement(name = "MD_ProgressCode", required = true)
	protected MDProgressCode mdProgressCode;

	/**
	 * Gets the value of the mdProgressCode property.
	 *
	 * @return possible object is {@link MDProgressCode }
	 */
	public MDProgressCode getMDProgressCode() {
		// May return null for input that lacks the element.
		return mdProgressCode;
	}

	/**
	 * Sets the value of the mdProgressCode property.
	 *
	 * @param value allowed object is {@link MDProgressCode }
	 */
	public void setMDProgressCode(MDProgressCode value) {
		// Setting null means no MD_ProgressCode element is written.
		this.mdProgressCode = value;
	}

}
