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
 *         &lt;element ref="{http://www.isotc211.org/2005/gco}Boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"booleanValue"
})
@XmlRootElement(name = "transformationParameterAvailability")
public class TransformationParameterAvailability {

	// In the gco namespace. A primitive boolean cannot be null, so an absent element reads as
	// false and the value is always written out.
	@XmlElement(name = "Boolean", namespace = "http://www.isotc211.org/2005/gco")
	protected boolean booleanValue;

	/**
	 * Gets the value of the boolean property.
	 */
	public boolean isBoolean() {
		// False both for an explicit false and for a missing element.
		return booleanValue;
	}

	/**
	 * Sets the value of the boolean property.
	 */
	public void setBoolean(boolean value) {
		// The value is always written on marshal, because the field cannot be unset.
		this.booleanValue = value;
	}

}
