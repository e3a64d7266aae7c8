package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoCardinalNative.
 */
public class GeoCardinal extends Geometry {

	public GeoCardinal() {
	}

	public GeoCardinal(Point2Ds arg0) {
		setHandle(GeoCardinalNative.jni_New(arg0), true);
	}

	public Point2Ds getControlPoints() {
		return GeoCardinalNative.jni_GetControlPoints(getHandle());
	}
}
