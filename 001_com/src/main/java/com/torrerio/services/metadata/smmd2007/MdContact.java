/*
 * Holds rpIndName, rpOrgName, rpPosName, role and a nested RpCntInfo, bound by JAXB to an
 * mdContact element. JAXB maps the fields directly and writes the nested RpCntInfo as a child
 * element in the place propOrder gives it.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "rpIndName", "rpOrgName", "rpPosName",
		"rpCntInfo", "role" })
@XmlRootElement(name = "mdContact")
public class MdContact implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(required = true)
	protected String rpIndName;
	@XmlElement(required = true)
	protected String rpOrgName;
	@XmlElement(required = true)
	protected String rpPosName;
	// The setter stores the given reference without copying, so later changes to that RpCntInfo
	// object appear when this object is marshalled.
	@XmlElement(required = true)
	protected RpCntInfo rpCntInfo;
	// No value check is made; required=true marks the element as mandatory in a generated schema,
	// but unmarshalling without validation leaves a missing element's field null.
	@XmlElement(required = true)
	protected String role;

	public String getRpIndName() {
		return rpIndName;
	}

	public void setRpIndName(String value) {
		this.rpIndName = value;
	}

	public String getRpOrgName() {
		return rpOrgName;
	}

	public void setRpOrgName(String value) {
		this.rpOrgName = value;
	}

	public String getRpPosName() {
		return rpPosName;
	}

	public void setRpPosName(String value) {
		this.rpPosName = value;
	}

	/**
	 * 获取rpCntInfo属性的值。
	 * 
	 * @return possible object is {@link RpCntInfo }
	 * 
	 */
	public RpCntInfo getRpCntInfo() {
		return rpCntInfo;
	}

	/**
	 * 设置rpCntInfo属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link RpCntInfo }
	 * 
	 */
	public void setRpCntInfo(RpCntInfo value) {
		this.rpCntInfo = value;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String value) {
		this.role = value;
	}

}
