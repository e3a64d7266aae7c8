package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 
 * <pre>
 * &lt;element name="DQ_DataQuality">
 *   &lt;complexType>
 *     &lt;complexContent>
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}scope"/>
 *       &lt;/sequence>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "scope" })
@XmlRootElement(name = "DQ_DataQuality")
public class DQDataQuality {

	// scope is the only child and the schema requires it.
	@XmlElement(required = true)
	protected Scope scope;

	/**
	 * 获取scope属性的值。
	 * 
	 * @return possible object is {@link Scope }
	 * 
	 */
	public Scope getScope() {
		return scope;
	}

	/**
	 * 设置scope属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Scope }
	 * 
	 */
	public void setScope(Scope value) {
		this.scope = value;
	}

}
