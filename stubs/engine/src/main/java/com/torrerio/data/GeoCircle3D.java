package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoCircle3DNative.
 */
public class GeoCircle3D extends Geometry3D {

	public GeoCircle3D() {
	}

	public void setPosition(Point3D value) {
		GeoCircle3DNative.jni_SetPosition(getHandle(), value);
	}

	public void setRadius(double value) {
		GeoCircle3DNative.jni_SetRadius(getHandle(), value);
	}
}
