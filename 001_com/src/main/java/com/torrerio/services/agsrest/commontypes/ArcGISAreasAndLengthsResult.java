/*
 * Serializable result of an area and length calculation, holding both as string arrays.
 */
package com.torrerio.services.agsrest.commontypes;

import java.io.Serializable;

public class ArcGISAreasAndLengthsResult implements Serializable {
	/**
	 * 
	 * ArcGIS计算几何长度和面积后返回的对象
	 */
	private static final long serialVersionUID = 1L;

	public String[] area;
	
	public String[] length;

}
