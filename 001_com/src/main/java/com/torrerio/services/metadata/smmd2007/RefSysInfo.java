/*
 * Wraps a single MdCoRefSys object so that it appears as the MdCoRefSys child of a refSysInfo
 * element when bound by JAXB.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "mdCoRefSys" })
@XmlRootElement(name = "refSysInfo")
public class RefSysInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// Without the name attribute JAXB would use the field name mdCoRefSys, so the explicit name
	// sets the capitalised element name carried in the XML.
	@XmlElement(name = "MdCoRefSys", required = true)
	protected MdCoRefSys mdCoRefSys;

	/**
	 * 获取mdCoRefSys属性的值。
	 * 
	 * @return possible object is {@link MdCoRefSys }
	 * 
	 */
	public MdCoRefSys getMdCoRefSys() {
		return mdCoRefSys;
	}

	/**
	 * 设置mdCoRefSys属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link MdCoRefSys }
	 * 
	 */
	public void setMdCoRefSys(MdCoRefSys value) {
		this.mdCoRefSys = value;
	}

}
