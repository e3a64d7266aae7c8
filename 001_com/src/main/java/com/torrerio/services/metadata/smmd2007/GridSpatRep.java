package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, so renaming a field changes its XML element name. The propOrder
 * list must name every bound field and fixes the element order on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "gridOrder", "gridRows", "gridColumns",
		"leftUpLong", "leftUpLat", "leftUpX", "leftUpY" })
@XmlRootElement(name = "GridSpatRep")
public class GridSpatRep implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(required = true)
	protected String gridOrder;
	// The int fields are not marked required, yet they default to 0 when the element is absent, so
	// a missing row count cannot be told apart from zero.
	protected int gridRows;
	protected int gridColumns;
	// BigDecimal keeps the corner coordinates exactly as written in the XML, with no binary
	// rounding on a read and write round trip.
	@XmlElement(required = true)
	protected BigDecimal leftUpLong;
	@XmlElement(required = true)
	protected BigDecimal leftUpLat;
	@XmlElement(required = true)
	protected BigDecimal leftUpX;
	@XmlElement(required = true)
	protected BigDecimal leftUpY;

	public String getGridOrder() {
		return gridOrder;
	}

	public void setGridOrder(String value) {
		this.gridOrder = value;
	}

	public int getGridRows() {
		return gridRows;
	}

	public void setGridRows(int value) {
		this.gridRows = value;
	}

	public int getGridColumns() {
		return gridColumns;
	}

	public void setGridColumns(int value) {
		this.gridColumns = value;
	}

	/**
	 * 获取leftUpLong属性的值。
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getLeftUpLong() {
		return leftUpLong;
	}

	/**
	 * 设置leftUpLong属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setLeftUpLong(BigDecimal value) {
		this.leftUpLong = value;
	}

	/**
	 * 获取leftUpLat属性的值。
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getLeftUpLat() {
		return leftUpLat;
	}

	/**
	 * 设置leftUpLat属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setLeftUpLat(BigDecimal value) {
		this.leftUpLat = value;
	}

	/**
	 * 获取leftUpX属性的值。
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getLeftUpX() {
		return leftUpX;
	}

	/**
	 * 设置leftUpX属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setLeftUpX(BigDecimal value) {
		this.leftUpX = value;
	}

	/**
	 * 获取leftUpY属性的值。
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getLeftUpY() {
		return leftUpY;
	}

	/**
	 * 设置leftUpY属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setLeftUpY(BigDecimal value) {
		this.leftUpY = value;
	}

}
