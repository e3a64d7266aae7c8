package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly. Neither child is required, so either, both or none of the grid
 * and vector forms may be present. An absent child reads back as null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "gridSpatRep", "vectSpatRep" })
@XmlRootElement(name = "spatRepInfo")
public class SpatRepInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// Explicit capitalised names match the root names GridSpatRep and VectSpatRep declared on
	// those classes.
	@XmlElement(name = "GridSpatRep")
	protected GridSpatRep gridSpatRep;
	@XmlElement(name = "VectSpatRep")
	protected VectSpatRep vectSpatRep;

	/**
	 * 获取gridSpatRep属性的值。
	 * 
	 * @return possible object is {@link GridSpatRep }
	 * 
	 */
	public GridSpatRep getGridSpatRep() {
		return gridSpatRep;
	}

	/**
	 * 设置gridSpatRep属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link GridSpatRep }
	 * 
	 */
	public void setGridSpatRep(GridSpatRep value) {
		this.gridSpatRep = value;
	}

	/**
	 * 获取vectSpatRep属性的值。
	 * 
	 * @return possible object is {@link VectSpatRep }
	 * 
	 */
	public VectSpatRep getVectSpatRep() {
		return vectSpatRep;
	}

	/**
	 * 设置vectSpatRep属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link VectSpatRep }
	 * 
	 */
	public void setVectSpatRep(VectSpatRep value) {
		this.vectSpatRep = value;
	}

}
