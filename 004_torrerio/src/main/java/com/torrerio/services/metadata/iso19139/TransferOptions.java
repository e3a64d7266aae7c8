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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_DigitalTransferOptions"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"mdDigitalTransferOptions"
})
@XmlRootElement(name = "transferOptions")
public class TransferOptions {

	// The element uses the package default gmd namespace. The required flag is not checked on
	// unmarshal, so a missing MD_DigitalTransferOptions child leaves this field null instead of
	// raising an error.
	@XmlElement(name = "MD_DigitalTransferOptions", required = true)
	protected MDDigitalTransferOptions mdDigitalTransferOptions;

	/**
	 * Gets the value of the mdDigitalTransferOptions property.
	 *
	 * @return possible object is {@link MDDigitalTransferOptions }
	 */
	public MDDigitalTransferOptions getMDDigitalTransferOptions() {
		// Callers must handle null when the element was absent.
		return mdDigitalTransferOptions;
	}

	/**
	 * Sets the value of the mdDigitalTransferOptions property.
	 *
	 * @param value allowed object is {@link MDDigitalTransferOptions }
	 */
	public void setMDDigitalTransferOptions(MDDigitalTransferOptions value) {
		// Null removes the element from later marshalled output.
		this.mdDigitalTransferOptions = value;
	}

}
