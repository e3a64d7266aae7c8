package com.torrerio.services.metadata.iso19139;

import java.math.BigDecimal;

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
 *         &lt;element ref="{http://www.isotc211.org/2005/gco}Real"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"real"
})
@XmlRootElement(name = "transferSize")
public class TransferSize {

	// This element is in the gco namespace, unlike the default gmd. BigDecimal keeps the decimal
	// text exactly, and the field may be null despite required = true when the element is missing.
	@XmlElement(name = "Real", namespace = "http://www.isotc211.org/2005/gco", required = true)
	protected BigDecimal real;

	/**
	 * Gets the value of the real property.
	 *
	 * @return possible object is {@link java.math.BigDecimal }
	 */
	public BigDecimal getReal() {
		// Null when the Real element was absent from the input.
		return real;
	}

	/**
	 * Sets the value of the real property.
	 *
	 * @param value allowed object is {@link java.math.BigDecimal }
	 */
	public void setReal(BigDecimal value) {
		// Null omits the Real element; otherwise it is written with the value's full scale.
		this.real = value;
	}

}
