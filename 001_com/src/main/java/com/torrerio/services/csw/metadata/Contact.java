package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * <pre>
 * &lt;element name="contact">
 *   &lt;complexType>
 *     &lt;complexContent>
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_ResponsibleParty"/>
 *       &lt;/sequence>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ciResponsibleParty" })
@XmlRootElement(name = "contact")
public class Contact {

	// Written as a single CI_ResponsibleParty child under contact, and the schema requires it.
	@XmlElement(name = "CI_ResponsibleParty", required = true)
	protected CIResponsibleParty ciResponsibleParty;

	/**
	 * 获取ciResponsibleParty属性的值。
	 * 
	 * @return possible object is {@link CIResponsibleParty }
	 * 
	 */
	public CIResponsibleParty getCIResponsibleParty() {
		return ciResponsibleParty;
	}

	/**
	 * 设置ciResponsibleParty属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link CIResponsibleParty }
	 * 
	 */
	public void setCIResponsibleParty(CIResponsibleParty value) {
		this.ciResponsibleParty = value;
	}

}
