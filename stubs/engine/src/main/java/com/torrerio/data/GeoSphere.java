package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoSphereNative.
 */
public class GeoSphere extends Geometry3D {

	public GeoSphere() {
	}

	public void setPosition(Point3D value) {
		GeoSphereNative.jni_SetPosition(getHandle(), value);
	}

	public void setRadius(double value) {
		GeoSphereNative.jni_SetRadius(getHandle(), value);
	}
}
