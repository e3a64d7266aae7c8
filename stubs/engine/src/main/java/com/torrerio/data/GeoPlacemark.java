package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoPlacemarkNative.
 */
public class GeoPlacemark extends Geometry3D {

	public GeoPlacemark() {
	}

	public Geometry getGeometry() {
		return GeoPlacemarkNative.jni_GetGeometry(getHandle());
	}

	public void setName(String value) {
		GeoPlacemarkNative.jni_SetName(getHandle(), value);
	}
}
