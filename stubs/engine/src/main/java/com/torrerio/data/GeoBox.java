package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoBoxNative.
 */
public class GeoBox extends Geometry3D {

	public GeoBox() {
	}

	public GeoBox clone() {
		return (GeoBox) super.clone();
	}
}
