package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 范围。
 * 
 * <p>Java 类 EX_Extent 的内容模型。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}geographicElement"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"geographicElement"
})
@XmlRootElement(name = "EX_Extent")
public class EXExtent {

	// No name is given, so the element name defaults to the field name geographicElement. Renaming
	// the field therefore changes the XML element, and a null value is omitted.
	@XmlElement(required = true)
	protected GeographicElement geographicElement;

	/**
	 * 获取geographicElement属性的值。
	 * 
	 * @return possible object is
	 *         {@link com.torrerio.services.metadata.iso19139.GeographicElement }
	 * 
	 */
	public GeographicElement getGeographicElement() {
		// Null when geographicElement was absent on input or never set.
		return geographicElement;
	}

	/**
	 * 设置geographicElement属性的值。
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link com.torrerio.services.metadata.iso19139.GeographicElement }
	 * 
	 */
	public void setGeographicElement(GeographicElement value) {
		this.geographicElement = value;
	}

}
