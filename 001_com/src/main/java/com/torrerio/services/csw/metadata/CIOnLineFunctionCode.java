package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * 
 * <pre>
 * &lt;complexType name="CI_OnLineFunctionCodePropertyType">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.isotc211.org/2005/gmd>CI_OnLineFunctionCodeValue">
 *       &lt;attribute ref="{http://www.isotc211.org/2005/gmd}codeListValue use="required""/>
 *       &lt;attribute name="codeList" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
@XmlRootElement(name = "CI_OnLineFunctionCode")
public class CIOnLineFunctionCode {

	// The code value is written as the element's text content, and the two code-list attributes
	// sit beside it on the same element.
	@XmlValue
	protected STCIOnLineFunctionCode value;
	@XmlAttribute(required = true)
	protected String codeListValue;
	// Required in the schema; leaving it null only shows up when the document is validated.
	@XmlAttribute(required = true)
	protected String codeList;

	/**
	 * 获取value属性的值。
	 * 
	 * @return possible object is {@link STCIOnLineFunctionCode }
	 * 
	 */
	public STCIOnLineFunctionCode getValue() {
		return value;
	}

	/**
	 * 设置value属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link STCIOnLineFunctionCode }
	 * 
	 */
	public void setValue(STCIOnLineFunctionCode value) {
		this.value = value;
	}

	/**
	 * 获取codeListValue属性的值。
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCodeListValue() {
		return codeListValue;
	}

	/**
	 * 设置codeListValue属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCodeListValue(String value) {
		this.codeListValue = value;
	}

	/**
	 * 获取codeList属性的值。
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCodeList() {
		return codeList;
	}

	/**
	 * 设置codeList属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCodeList(String value) {
		this.codeList = value;
	}

}
