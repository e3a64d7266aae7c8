/*
 * Holds serType, serVersion, couplingType and nested SerOpsOn and Operation objects for JAXB
 * binding to a SerIdent element. JAXB reads and writes the fields directly in propOrder sequence;
 * the nested Operation is written through its own mapping, so its DCP element appears inside the
 * operation child.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "serType", "serVersion", "serOpsOn",
		"operation", "couplingType" })
@XmlRootElement(name = "SerIdent")
public class SerIdent implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(required = true)
	protected String serType;
	@XmlElement(required = true)
	protected String serVersion;
	// Each of these fields holds a single object rather than a list, so this class maps exactly
	// one serOpsOn and one operation child.
	@XmlElement(required = true)
	protected SerOpsOn serOpsOn;
	@XmlElement(required = true)
	protected Operation operation;
	// couplingType is free text; its setter stores whatever string is given with no check against
	// a set of allowed values.
	@XmlElement(required = true)
	protected String couplingType;

	public String getSerType() {
		return serType;
	}

	public void setSerType(String value) {
		this.serType = value;
	}

	public String getSerVersion() {
		return serVersion;
	}

	public void setSerVersion(String value) {
		this.serVersion = value;
	}

	/**
	 * 获取serOpsOn属性的值。
	 * 
	 * @return possible object is {@link SerOpsOn }
	 * 
	 */
	public SerOpsOn getSerOpsOn() {
		return serOpsOn;
	}

	/**
	 * 设置serOpsOn属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link SerOpsOn }
	 * 
	 */
	public void setSerOpsOn(SerOpsOn value) {
		this.serOpsOn = value;
	}

	/**
	 * 获取operation属性的值。
	 * 
	 * @return possible object is {@link Operation }
	 * 
	 */
	public Operation getOperation() {
		return operation;
	}

	/**
	 * 设置operation属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Operation }
	 * 
	 */
	public void setOperation(Operation value) {
		this.operation = value;
	}

	public String getCouplingType() {
		return couplingType;
	}

	public void setCouplingType(String value) {
		this.couplingType = value;
	}

}
