package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoSphereNative.
 */
public class GeoSphere extends com.torrerio.data.InternalHandleDisposable {

	public GeoSphere() {
	}

	public void setPosition(com.torrerio.data.Point3D arg0) {
		GeoSphereNative.jni_SetPosition(getHandle(), arg0);
	}

	public void setRadius(double arg0) {
		GeoSphereNative.jni_SetRadius(getHandle(), arg0);
	}
}
