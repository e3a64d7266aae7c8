/*
 * Serializable x and y coordinates of a single label point.
 */
package com.torrerio.services.agsrest.commontypes;

import java.io.Serializable;

public class ArcGISLabelPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	public double x;
	
	public double y;

}
