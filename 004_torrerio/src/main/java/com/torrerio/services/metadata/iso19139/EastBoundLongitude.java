package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 东边界经度。 东边界经度是指边界矩形中经度较大的度数(东西经)。范围：-180（包括）至180（排除）度。
 * 当西边界经度大于东边界经度时，说明该边界跨越了经度180度。
 * 例如，表示139.4°东至 -241.7°西（118.3°东）的范围是：139.4至118.3。
 * 
 * 
 * <p>
 * Java 类 EastBoundLongitude 的内容模型。
 * 
 * <p>
 * 以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Decimal" type="{http://www.isotc211.org/2005/gco}Decimal_PropertyType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "decimal" })
@XmlRootElement(name = "eastBoundLongitude")
public class EastBoundLongitude {

	// A primitive double cannot be null, so this element is always written, as 0.0 when never set,
	// and a missing element reads back as 0.0. The range stated above is not enforced here.
	@XmlElement(name = "Decimal", namespace = "http://www.isotc211.org/2005/gco")
	protected double decimal;

	/**
	 * 获取decimal属性的值。
	 * 
	 */
	public double getDecimal() {
		// An absent element returns 0.0, the same as a real longitude of 0.
		return decimal;
	}

	/**
	 * 设置decimal属性的值。
	 * 
	 */
	public void setDecimal(double value) {
		this.decimal = value;
	}

}
