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

	public GeoPoint(com.torrerio.data.GeoPoint arg0) {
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

	public void setX(double arg0) {
		GeoPointNative.jni_SetX(getHandle(), arg0);
	}

	public void setY(double arg0) {
		GeoPointNative.jni_SetY(getHandle(), arg0);
	}
}
