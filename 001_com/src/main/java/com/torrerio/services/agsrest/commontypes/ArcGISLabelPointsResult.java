/*
 * Serializable result that wraps an array of computed label points.
 */
package com.torrerio.services.agsrest.commontypes;

import java.io.Serializable;

public class ArcGISLabelPointsResult implements Serializable {
	/**
	 * 
	 * ArcGIS计算几何标注点后返回的对象
	 */
	private static final long serialVersionUID = 1L;

	public ArcGISLabelPoint[] labelPoints;

}
