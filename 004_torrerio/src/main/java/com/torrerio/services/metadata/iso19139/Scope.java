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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}DQ_Scope"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"dqScope"
})
@XmlRootElement(name = "scope")
public class Scope {

	// Without a namespace attribute the DQ_Scope element falls into the package default namespace,
	// gmd. required = true only shapes a generated schema; JAXB does not reject a document that
	// lacks the element, so dqScope can still be null after unmarshalling.
	@XmlElement(name = "DQ_Scope", required = true)
	protected DQScope dqScope;

	/**
	 * Gets the value of the dqScope property.
	 *
	 * @return possible object is {@link DQScope }
	 */
	public DQScope getDQScope() {
		// Returns null when no DQ_Scope child was read or set.
		return dqScope;
	}

	/**
	 * Sets the value of the dqScope property.
	 *
	 * @param value allowed object is {@link DQScope }
	 */
	public void setDQScope(DQScope value) {
		// A null value makes the marshaller leave the DQ_Scope element out of the output.
		this.dqScope = value;
	}

}
