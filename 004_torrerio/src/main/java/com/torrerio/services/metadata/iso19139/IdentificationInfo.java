package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 标识信息
 * <p>
 * Java 类 IdentificationInfo 的内容模型。
 * 
 * <p>
 * 以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_DataIdentification"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "mdDataIdentification" })
@XmlRootElement(name = "identificationInfo")
public class IdentificationInfo {

	// The field binds MD_DataIdentification in the default namespace. required affects the schema
	// only; a null value is dropped on output and identificationInfo is written empty.
	@XmlElement(name = "MD_DataIdentification", required = true)
	protected MDDataIdentification mdDataIdentification;

	/**
	 * 获取mdDataIdentification属性的值。
	 * 
	 * @return possible object is
	 *         {@link com.torrerio.services.metadata.iso19139.MDDataIdentification }
	 * 
	 */
	public MDDataIdentification getMDDataIdentification() {
		// Null when MD_DataIdentification was absent or never set.
		return mdDataIdentification;
	}

	/**
	 * 设置mdDataIdentification属性的值。
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link com.torrerio.services.metadata.iso19139.MDDataIdentification }
	 * 
	 */
	public void setMDDataIdentification(MDDataIdentification value) {
		this.mdDataIdentification = value;
	}

}
