package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoPointNative.
 */
public class GeoPoint extends Geometry {

	public GeoPoint() {
	}

	public GeoPoint(long arg0) {
		setHandle(GeoPointNative.jni_New(arg0), true);
	}

	public GeoPoint(GeoPoint arg0) {
		setHandle(GeoPointNative.jni_New(arg0), true);
	}

	public GeoPoint(double arg0, double arg1) {
		setHandle(GeoPointNative.jni_New(arg0, arg1), true);
	}

	public double getX() {
		return GeoPointNative.jni_GetX(getHandle());
	}

	public double getY() {
		return GeoPointNative.jni_GetY(getHandle());
	}

	public void setX(double value) {
		GeoPointNative.jni_SetX(getHandle(), value);
	}

	public void setY(double value) {
		GeoPointNative.jni_SetY(getHandle(), value);
	}

	public GeoPoint(Point2D point) {
		setHandle(GeoPointNative.jni_New(point), true);
	}
}
