/*
 * Wraps one SecConsts object as the SecConsts child of a resConst element for JAXB marshalling and
 * unmarshalling.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "secConsts" })
@XmlRootElement(name = "resConst")
public class ResConst implements Serializable {

	private static final long serialVersionUID = 1L;

	// The explicit name gives the capitalised XML element; JAXB binds this field directly, so the
	// getter and setter exist for Java code only.
	@XmlElement(name = "SecConsts", required = true)
	protected SecConsts secConsts;

	/**
	 * 获取secConsts属性的值。
	 * 
	 * @return possible object is {@link SecConsts }
	 * 
	 */
	public SecConsts getSecConsts() {
		return secConsts;
	}

	/**
	 * 设置secConsts属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link SecConsts }
	 * 
	 */
	public void setSecConsts(SecConsts value) {
		this.secConsts = value;
	}

}
