package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 
 * <pre>
 * &lt;element name="contactInfo">
 *   &lt;complexType>
 *     &lt;complexContent>
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_Contact"/>
 *       &lt;/sequence>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ciContact" })
@XmlRootElement(name = "contactInfo")
public class ContactInfo {

	// Maps to a single CI_Contact child, which the schema requires.
	@XmlElement(name = "CI_Contact", required = true)
	protected CIContact ciContact;

	/**
	 * 获取ciContact属性的值。
	 * 
	 * @return possible object is {@link CIContact }
	 * 
	 */
	public CIContact getCIContact() {
		return ciContact;
	}

	/**
	 * 设置ciContact属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link CIContact }
	 * 
	 */
	public void setCIContact(CIContact value) {
		this.ciContact = value;
	}

}
