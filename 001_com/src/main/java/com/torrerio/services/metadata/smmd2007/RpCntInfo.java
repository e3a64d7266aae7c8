/*
 * Groups a nested CntAddress, a nested CntOnLineRes and the strings voiceNum and faxNum for JAXB
 * binding to an rpCntInfo element, which MdContact holds as its rpCntInfo child. Fields are bound
 * directly and marshalled in propOrder sequence, with the two nested objects written as child
 * elements.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "cntAddress", "cntOnLineRes", "voiceNum",
		"faxNum" })
@XmlRootElement(name = "rpCntInfo")
public class RpCntInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// The setters store the given reference without copying, so one nested object can be shared,
	// and later changes to it show in the output.
	@XmlElement(required = true)
	protected CntAddress cntAddress;
	@XmlElement(required = true)
	protected CntOnLineRes cntOnLineRes;
	// Both numbers are strings, so any leading zeros, plus signs or separators a caller supplies
	// are kept as given.
	@XmlElement(required = true)
	protected String voiceNum;
	@XmlElement(required = true)
	protected String faxNum;

	/**
	 * 获取cntAddress属性的值。
	 * 
	 * @return possible object is {@link CntAddress }
	 * 
	 */
	public CntAddress getCntAddress() {
		return cntAddress;
	}

	/**
	 * 设置cntAddress属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link CntAddress }
	 * 
	 */
	public void setCntAddress(CntAddress value) {
		this.cntAddress = value;
	}

	/**
	 * 获取cntOnLineRes属性的值。
	 * 
	 * @return possible object is {@link CntOnLineRes }
	 * 
	 */
	public CntOnLineRes getCntOnLineRes() {
		return cntOnLineRes;
	}

	/**
	 * 设置cntOnLineRes属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link CntOnLineRes }
	 * 
	 */
	public void setCntOnLineRes(CntOnLineRes value) {
		this.cntOnLineRes = value;
	}

	public String getVoiceNum() {
		return voiceNum;
	}

	public void setVoiceNum(String value) {
		this.voiceNum = value;
	}

	public String getFaxNum() {
		return faxNum;
	}

	public void setFaxNum(String value) {
		this.faxNum = value;
	}

}
