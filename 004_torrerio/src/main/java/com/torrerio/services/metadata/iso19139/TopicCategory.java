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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_TopicCategoryCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"mdTopicCategoryCode"
})
@XmlRootElement(name = "topicCategory")
public class TopicCategory {

	// Held as a plain String, so any text is accepted; no value list is checked here. Being
	// required does not stop a missing element from leaving the field null.
	@XmlElement(name = "MD_TopicCategoryCode", required = true)
	protected String mdTopicCategoryCode;

	/**
	 * Gets the value of the mdTopicCategoryCode property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getMDTopicCategoryCode() {
		// Null when the element was absent; an empty element gives an empty string.
		return mdTopicCategoryCode;
	}

	/**
	 * Sets the value of the mdTopicCategoryCode property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setMDTopicCategoryCode(String value) {
		// Null omits the element from marshalled output.
		this.mdTopicCategoryCode = value;
	}

}
