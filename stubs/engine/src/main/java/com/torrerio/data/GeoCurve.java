package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoCurveNative.
 */
public class GeoCurve extends Geometry {

	public GeoCurve() {
	}

	public GeoCurve(Point2Ds arg0) {
		setHandle(GeoCurveNative.jni_New(arg0), true);
	}

	public Point2Ds getControlPoints() {
		return GeoCurveNative.jni_GetControlPoints(getHandle());
	}
}
