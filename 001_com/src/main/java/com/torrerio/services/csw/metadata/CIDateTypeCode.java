package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 
 * <pre>
 * &lt;complexType name="CI_DateTypeCodePropertyType">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.isotc211.org/2005/gco>GO_Type">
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
@XmlType(name = "")
@XmlRootElement(name = "CI_DateTypeCode")
public class CIDateTypeCode {

	/**
	 * Both attributes are required by the schema, but nothing here stops them being left null
	 * before marshalling.
	 */
	@XmlAttribute(required = true)
	protected String codeListValue;
	@XmlAttribute(required = true)
	protected String codeList;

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
