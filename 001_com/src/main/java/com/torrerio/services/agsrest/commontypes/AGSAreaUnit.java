/*
 * Serializable holder for one area unit name as a plain string.
 */
package com.torrerio.services.agsrest.commontypes;

import java.io.Serializable;

public class AGSAreaUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ESRI面积单位的类型
	 */
	public String areaUnit;
}
