package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 LILineage 的内容模型。
 * 
 * <p>
 * 以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}statement"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "statement" })
@XmlRootElement(name = "LI_Lineage")
public class LILineage {

	// The element name defaults to the field name statement, so renaming the field changes the
	// XML. A null value is omitted on output.
	@XmlElement(required = true)
	protected Statement statement;

	/**
	 * 获取statement属性的值。
	 * 
	 */
	public Statement getStatement() {
		// Null when statement was absent on input or never set.
		return this.statement;
	}

	/**
	 * 设置statement属性的值。
	 * 
	 */
	public void setStatement(Statement value) {
		this.statement = value;
	}

}
