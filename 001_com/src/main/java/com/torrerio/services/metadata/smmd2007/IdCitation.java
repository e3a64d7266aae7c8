/*
 * Holds the strings resTitle and resEd and a nested ResRefDate, bound by JAXB to an idCitation
 * element. With field access JAXB reads and writes the three fields directly, so the getters and
 * setters serve only Java callers and hold no logic.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Output order follows propOrder, which must name each mapped field exactly; renaming a field
 * without updating the list makes JAXB reject the class when its context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "resTitle", "resRefDate", "resEd" })
@XmlRootElement(name = "idCitation")
public class IdCitation implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(required = true)
	protected String resTitle;
	@XmlElement(required = true)
	protected ResRefDate resRefDate;
	@XmlElement(required = true)
	protected String resEd;

	public String getResTitle() {
		return resTitle;
	}

	public void setResTitle(String value) {
		this.resTitle = value;
	}

	/**
	 * 获取resRefDate属性的值。
	 * 
	 * @return possible object is {@link ResRefDate }
	 * 
	 */
	public ResRefDate getResRefDate() {
		return resRefDate;
	}

	/**
	 * 设置resRefDate属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link ResRefDate }
	 * 
	 */
	public void setResRefDate(ResRefDate value) {
		this.resRefDate = value;
	}

	public String getResEd() {
		return resEd;
	}

	public void setResEd(String value) {
		this.resEd = value;
	}

}
