/*
 * Outline color array and width, both taken by the only constructor.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISOutLine {
	public int[] color;
	
	public double width;
	
	public ArcGISOutLine(int[] color, double width) {
		this.color = color;
		this.width = width;
	}
}
