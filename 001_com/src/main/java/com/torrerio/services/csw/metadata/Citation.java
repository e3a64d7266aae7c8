package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * <pre>
 * &lt;element name="citation">
 *   &lt;complexType>
 *     &lt;complexContent>
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_Citation"/>
 *       &lt;/sequence>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ciCitation" })
@XmlRootElement(name = "citation")
public class Citation {

	// The Java field name differs from the XML name, so the element name is given here to write it
	// as CI_Citation.
	@XmlElement(name = "CI_Citation", required = true)
	protected CICitation ciCitation;

	/**
	 * 获取ciCitation属性的值。
	 * 
	 * @return possible object is {@link CICitation }
	 * 
	 */
	public CICitation getCICitation() {
		return ciCitation;
	}

	/**
	 * 设置ciCitation属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link CICitation }
	 * 
	 */
	public void setCICitation(CICitation value) {
		this.ciCitation = value;
	}

}
