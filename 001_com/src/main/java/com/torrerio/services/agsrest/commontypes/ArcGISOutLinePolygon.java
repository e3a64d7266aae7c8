/*
 * Region fill outline that adds symbol type and style names to the color and width.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISOutLinePolygon {
	public String type;
	
	public String style;
	
	public int[] color;
	
	public double width;
	
	public ArcGISOutLinePolygon(int[] color, double width, String type, String style) {
		this.color = color;
		this.width = width;
		this.type = type;
		this.style = style;
	}
}
