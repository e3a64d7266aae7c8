package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoPoint3DNative.
 */
public class GeoPoint3D extends Geometry3D {

	public GeoPoint3D() {
	}

	public Object getX() {
		return GeoPoint3DNative.jni_GetX(getHandle());
	}

	public Object getY() {
		return GeoPoint3DNative.jni_GetY(getHandle());
	}

	public Object getZ() {
		return GeoPoint3DNative.jni_GetZ(getHandle());
	}
}
