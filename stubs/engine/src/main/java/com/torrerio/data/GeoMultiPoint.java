package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoMultiPointNative.
 */
public class GeoMultiPoint extends Geometry {

	public GeoMultiPoint() {
	}

	public void add(Point2D arg0) {
		GeoMultiPointNative.jni_Add(getHandle(), arg0);
	}

	public int getCount() {
		return GeoMultiPointNative.jni_GetCount(getHandle());
	}

	public Point2D get(int arg0) {
		return GeoMultiPointNative.jni_Get(getHandle(), arg0);
	}
}
