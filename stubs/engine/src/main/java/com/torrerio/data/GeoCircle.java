package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoCircleNative.
 */
public class GeoCircle extends Geometry {

	public GeoCircle() {
	}

	public GeoCircle(Point2D arg0, double arg1) {
		setHandle(GeoCircleNative.jni_New(arg0, arg1), true);
	}

	public Point2D getCenter() {
		return GeoCircleNative.jni_GetCenter(getHandle());
	}

	public double getRadius() {
		return GeoCircleNative.jni_GetRadius(getHandle());
	}

	public GeoRegion convertToRegion(int segmentCount) {
		return GeoCircleNative.jni_ConvertToRegion(getHandle(), segmentCount);
	}
}
