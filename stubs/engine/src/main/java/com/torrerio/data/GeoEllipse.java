package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoEllipseNative.
 */
public class GeoEllipse extends Geometry {

	public GeoEllipse() {
	}

	public GeoEllipse(Point2D arg0, double arg1, double arg2, double arg3) {
		setHandle(GeoEllipseNative.jni_New(arg0, arg1, arg2, arg3), true);
	}

	public Point2D getCenter() {
		return GeoEllipseNative.jni_GetCenter(getHandle());
	}

	public double getRotation() {
		return GeoEllipseNative.jni_GetRotation(getHandle());
	}

	public double getSemimajorAxis() {
		return GeoEllipseNative.jni_GetSemimajorAxis(getHandle());
	}

	public double getSemiminorAxis() {
		return GeoEllipseNative.jni_GetSemiminorAxis(getHandle());
	}
}
