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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_KeywordTypeCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"mdKeywordTypeCode"
})
@XmlRootElement(name = "type")
public class Type {

	// Defaults to the gmd namespace. required = true is a schema hint only, so a document without
	// MD_KeywordTypeCode unmarshals with this field null.
	@XmlElement(name = "MD_KeywordTypeCode", required = true)
	protected MDKeywordTypeCode mdKeywordTypeCode;

	/**
	 * Gets the value of the mdKeywordTypeCode property.
	 *
	 * @return possible object is {@link MDKeywordTypeCode }
	 */
	public MDKeywordTypeCode getMDKeywordTypeCode() {
		// May return null if the input had no keyword type code.
		return mdKeywordTypeCode;
	}

	/**
	 * Sets the value of the mdKeywordTypeCode property.
	 *
	 * @param value allowed object is {@link MDKeywordTypeCode }
	 */
	public void setMDKeywordTypeCode(MDKeywordTypeCode value) {
		// Passing null makes the marshaller skip the MD_KeywordTypeCode element.
		this.mdKeywordTypeCode = value;
	}

}
