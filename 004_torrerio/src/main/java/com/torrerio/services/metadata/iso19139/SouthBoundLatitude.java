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
 *         &lt;element ref="{http://www.isotc211.org/2005/gco}Decimal"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"decimal"
})
@XmlRootElement(name = "southBoundLatitude")
public class SouthBoundLatitude {

	// The element lives in the gco namespace, not the package default gmd. A primitive double
	// cannot hold null, so a missing Decimal element leaves the field at 0.0 and an unset value is
	// still written.
	@XmlElement(name = "Decimal", namespace = "http://www.isotc211.org/2005/gco")
	protected double decimal;

	/**
	 * Gets the value of the decimal property.
	 */
	public double getDecimal() {
		// Returns 0.0 when the Decimal element was absent, so it cannot be told apart from an
		// explicit zero.
		return decimal;
	}

	/**
	 * Sets the value of the decimal property.
	 */
	public void setDecimal(double value) {
		// Stored as given; nothing here checks that the value lies in a latitude range.
		this.decimal = value;
	}

}
