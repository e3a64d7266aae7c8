package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.Name;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 
 * <pre>
 * &lt;complexType name="CI_OnlineResourceType">
 *   &lt;sequence>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}linkage"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}name"/>
 *     &lt;element ref="{http://www.isotc211.org/2005/gmd}function"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "linkage", "name", "function" })
@XmlRootElement(name = "CI_OnlineResource")
public class CIOnlineResource {

	// All three children are required and are written in the order linkage, name, function given
	// by propOrder.
	@XmlElement(required = true)
	protected Linkage linkage;
	@XmlElement(required = true)
	protected Name name;
	@XmlElement(required = true)
	protected Function function;

	/**
	 * 获取linkage属性的值。
	 * 
	 * @return possible object is {@link Linkage }
	 * 
	 */
	public Linkage getLinkage() {
		return linkage;
	}

	/**
	 * 设置linkage属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Linkage }
	 * 
	 */
	public void setLinkage(Linkage value) {
		this.linkage = value;
	}

	/**
	 * 获取name属性的值。
	 * 
	 * @return possible object is {@link Name }
	 * 
	 */
	public Name getName() {
		return name;
	}

	/**
	 * 设置name属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Name }
	 * 
	 */
	public void setName(Name value) {
		this.name = value;
	}

	/**
	 * 获取function属性的值。
	 * 
	 * @return possible object is {@link Function }
	 * 
	 */
	public Function getFunction() {
		return function;
	}

	/**
	 * 设置function属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Function }
	 * 
	 */
	public void setFunction(Function value) {
		this.function = value;
	}

}
