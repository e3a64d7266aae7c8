package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoPoint3DNative.
 */
public class GeoPoint3D extends Geometry3D {

	public GeoPoint3D() {
	}

	public GeoPoint3D(double x, double y, double z) {
		setHandle(GeoPoint3DNative.jni_New(x, y, z), true);
	}

	public double getX() {
		return GeoPoint3DNative.jni_GetX(getHandle());
	}

	public double getY() {
		return GeoPoint3DNative.jni_GetY(getHandle());
	}

	public double getZ() {
		return GeoPoint3DNative.jni_GetZ(getHandle());
	}
}
