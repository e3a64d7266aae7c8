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
@XmlRootElement(name = "westBoundLongitude")
public class WestBoundLongitude {

	// In the gco namespace. A primitive double means a missing Decimal element reads as 0.0, and
	// the value is always written out.
	@XmlElement(name = "Decimal", namespace = "http://www.isotc211.org/2005/gco")
	protected double decimal;

	/**
	 * Gets the value of the decimal property.
	 */
	public double getDecimal() {
		// Returns 0.0 when the element was absent, which looks the same as an explicit zero.
		return decimal;
	}

	/**
	 * Sets the value of the decimal property.
	 */
	public void setDecimal(double value) {
		// Stored as given; no longitude range check is made here.
		this.decimal = value;
	}

}
