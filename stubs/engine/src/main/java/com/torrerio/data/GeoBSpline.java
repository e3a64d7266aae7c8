package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoBSplineNative.
 */
public class GeoBSpline extends Geometry {

	public GeoBSpline() {
	}

	public GeoBSpline(Point2Ds arg0) {
		setHandle(GeoBSplineNative.jni_New(arg0), true);
	}

	public Point2Ds getControlPoints() {
		return GeoBSplineNative.jni_GetControlPoints(getHandle());
	}
}
