package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the root document. Its thirteen child elements are written in propOrder sequence, and
 * each listed name must match a field exactly, or JAXB rejects the class when it builds the
 * context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "mdFileID", "mdLang", "mdChar", "mdContact",
		"mdDateSt", "mdStanName", "mdStanVer", "dataIdInfo", "dqInfo",
		"spatRepInfo", "refSysInfo", "contInfo", "distInfo" })
@XmlRootElement(name = "Metadata")
public class Metadata implements Serializable {

	// A fixed version number keeps Java-serialized copies readable after compatible changes.
	// Change it only when the stored form is meant to become incompatible.
	private static final long serialVersionUID = 1L;

	// Every element here is marked required, but no check is made in code. Callers must fill each
	// one themselves to produce a complete document.
	@XmlElement(required = true)
	protected String mdFileID;
	@XmlElement(required = true)
	protected String mdLang;
	@XmlElement(required = true)
	protected String mdChar;
	@XmlElement(required = true)
	protected MdContact mdContact;
	@XmlElement(required = true)
	protected String mdDateSt;
	@XmlElement(required = true)
	protected String mdStanName;
	@XmlElement(required = true)
	protected String mdStanVer;
	@XmlElement(required = true)
	protected DataIdInfo dataIdInfo;
	@XmlElement(required = true)
	protected DqInfo dqInfo;
	@XmlElement(required = true)
	protected SpatRepInfo spatRepInfo;
	@XmlElement(required = true)
	protected RefSysInfo refSysInfo;
	@XmlElement(required = true)
	protected ContInfo contInfo;
	@XmlElement(required = true)
	protected DistInfo distInfo;
	// createdBy is an XML attribute on the root element rather than a child element, which is why
	// it is absent from propOrder.
	@XmlAttribute(required = true)
	protected String createdBy;

	public String getMdFileID() {
		return mdFileID;
	}

	public void setMdFileID(String value) {
		this.mdFileID = value;
	}

	public String getMdLang() {
		return mdLang;
	}

	public void setMdLang(String value) {
		this.mdLang = value;
	}

	public String getMdChar() {
		return mdChar;
	}

	public void setMdChar(String value) {
		this.mdChar = value;
	}

	/**
	 * 获取mdContact属性的值。
	 * 
	 * @return possible object is {@link MdContact }
	 * 
	 */
	public MdContact getMdContact() {
		return mdContact;
	}

	/**
	 * 设置mdContact属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link MdContact }
	 * 
	 */
	public void setMdContact(MdContact value) {
		this.mdContact = value;
	}

	public String getMdDateSt() {
		return mdDateSt;
	}

	public void setMdDateSt(String value) {
		this.mdDateSt = value;
	}

	public String getMdStanName() {
		return mdStanName;
	}

	public void setMdStanName(String value) {
		this.mdStanName = value;
	}

	public String getMdStanVer() {
		return mdStanVer;
	}

	public void setMdStanVer(String value) {
		this.mdStanVer = value;
	}

	/**
	 * 获取dataIdInfo属性的值。
	 * 
	 * @return possible object is {@link DataIdInfo }
	 * 
	 */
	public DataIdInfo getDataIdInfo() {
		return dataIdInfo;
	}

	/**
	 * 设置dataIdInfo属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link DataIdInfo }
	 * 
	 */
	public void setDataIdInfo(DataIdInfo value) {
		this.dataIdInfo = value;
	}

	/**
	 * 获取dqInfo属性的值。
	 * 
	 * @return possible object is {@link DqInfo }
	 * 
	 */
	public DqInfo getDqInfo() {
		return dqInfo;
	}

	/**
	 * 设置dqInfo属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link DqInfo }
	 * 
	 */
	public void setDqInfo(DqInfo value) {
		this.dqInfo = value;
	}

	/**
	 * 获取spatRepInfo属性的值。
	 * 
	 * @return possible object is {@link SpatRepInfo }
	 * 
	 */
	public SpatRepInfo getSpatRepInfo() {
		return spatRepInfo;
	}

	/**
	 * 设置spatRepInfo属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link SpatRepInfo }
	 * 
	 */
	public void setSpatRepInfo(SpatRepInfo value) {
		this.spatRepInfo = value;
	}

	/**
	 * 获取refSysInfo属性的值。
	 * 
	 * @return possible object is {@link RefSysInfo }
	 * 
	 */
	public RefSysInfo getRefSysInfo() {
		return refSysInfo;
	}

	/**
	 * 设置refSysInfo属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link RefSysInfo }
	 * 
	 */
	public void setRefSysInfo(RefSysInfo value) {
		this.refSysInfo = value;
	}

	/**
	 * 获取contInfo属性的值。
	 * 
	 * @return possible object is {@link ContInfo }
	 * 
	 */
	public ContInfo getContInfo() {
		return contInfo;
	}

	/**
	 * 设置contInfo属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link ContInfo }
	 * 
	 */
	public void setContInfo(ContInfo value) {
		this.contInfo = value;
	}

	/**
	 * 获取distInfo属性的值。
	 * 
	 * @return possible object is {@link DistInfo }
	 * 
	 */
	public DistInfo getDistInfo() {
		return distInfo;
	}

	/**
	 * 设置distInfo属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link DistInfo }
	 * 
	 */
	public void setDistInfo(DistInfo value) {
		this.distInfo = value;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String value) {
		this.createdBy = value;
	}

}
