/*
 * Holds linkage, orDesc and orFunct as strings bound by JAXB to an onLineSrc element, with the
 * fields read and written directly in propOrder sequence.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "linkage", "orDesc", "orFunct" })
@XmlRootElement(name = "onLineSrc")
public class OnLineSrc implements Serializable {

	private static final long serialVersionUID = 1L;

	// All three are plain strings with no format check; without schema validation, a missing
	// element on unmarshal leaves its field null rather than failing.
	@XmlElement(required = true)
	protected String linkage;
	@XmlElement(required = true)
	protected String orDesc;
	@XmlElement(required = true)
	protected String orFunct;

	public String getLinkage() {
		return linkage;
	}

	public void setLinkage(String value) {
		this.linkage = value;
	}

	public String getOrDesc() {
		return orDesc;
	}

	public void setOrDesc(String value) {
		this.orDesc = value;
	}

	public String getOrFunct() {
		return orFunct;
	}

	public void setOrFunct(String value) {
		this.orFunct = value;
	}

}
