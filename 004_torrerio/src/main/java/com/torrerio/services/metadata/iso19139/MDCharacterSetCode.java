package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 字符集代码。
 * 
 * 
 * <p>Java 类 MD_CharacterSetCode 的内容模型。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.isotc211.org/2005/gco}CodeListValue_Type">
 *       &lt;attribute name="codeList" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *       &lt;attribute name="codeListValue" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="codeSpace" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MD_CharacterSetCode")
public class MDCharacterSetCode {

	/**
	 * An XML attribute named after the field. Unlike MDCellGeometryCode, there is no anyURI schema
	 * type on codeList below, so a generated schema types it as a string.
	 */
	@XmlAttribute(required = true)
	protected String codeListValue;
	/**
	 * required is not enforced on marshalling; a null value just leaves the attribute out.
	 */
	@XmlAttribute(required = true)
	protected String codeList;

	/**
	 * 获取codeListValue属性的值。
	 * 
	 */
	public String getCodeListValue() {
		return codeListValue;
	}

	/**
	 * 设置codeListValue属性的值。
	 * 
	 */
	public void setCodeListValue(String value) {
		this.codeListValue = value;
	}

	/**
	 * 获取codeList属性的值。
	 * 
	 */
	public String getCodeList() {
		// Returns the raw text, or null when the attribute was absent.
		return codeList;
	}

	/**
	 * 设置codeList属性的值。
	 * 
	 */
	public void setCodeList(String value) {
		this.codeList = value;
	}

}
