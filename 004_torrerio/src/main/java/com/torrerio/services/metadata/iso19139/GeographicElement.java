package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 地理标识信息
 * <p>
 * Java 类 GeographicElement 的内容模型。
 * 
 * <p>
 * 以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}EX_GeographicBoundingBox"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "exGeographicBoundingBox" })
@XmlRootElement(name = "geographicElement")
public class GeographicElement {

	// The element binds to EX_GeographicBoundingBox in the default namespace. required affects the
	// schema only; a null value is dropped on output, so the wrapper element is written empty.
	@XmlElement(name = "EX_GeographicBoundingBox", required = true)
	protected EXGeographicBoundingBox exGeographicBoundingBox;

	/**
	 * 获取exGeographicBoundingBox属性的值。
	 * 
	 * @return possible object is
	 *         {@link com.torrerio.services.metadata.iso19139.EXGeographicBoundingBox }
	 * 
	 */
	public EXGeographicBoundingBox getEXGeographicBoundingBox() {
		// Null when the bounding box element was absent or never set.
		return exGeographicBoundingBox;
	}

	/**
	 * 设置exGeographicBoundingBox属性的值。
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link com.torrerio.services.metadata.iso19139.EXGeographicBoundingBox }
	 * 
	 */
	public void setEXGeographicBoundingBox(EXGeographicBoundingBox value) {
		this.exGeographicBoundingBox = value;
	}

}
