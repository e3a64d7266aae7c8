package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: holds its values in Java.
 */
public class GeoText3D extends Geometry3D {

	public GeoText3D() {
	}
}
