package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoRectangleNative.
 */
public class GeoRectangle extends Geometry {

	public GeoRectangle() {
	}

	public GeoRectangle(Point2D arg0, double arg1, double arg2, double arg3) {
		setHandle(GeoRectangleNative.jni_New(arg0, arg1, arg2, arg3), true);
	}

	public Point2D getCenter() {
		return GeoRectangleNative.jni_GetCenter(getHandle());
	}

	public double getHeight() {
		return GeoRectangleNative.jni_GetHeight(getHandle());
	}

	public double getRotation() {
		return GeoRectangleNative.jni_GetRotation(getHandle());
	}

	public double getWidth() {
		return GeoRectangleNative.jni_GetWidth(getHandle());
	}

	public GeoRectangle(Rectangle2D rectangle, double rotation) {
		setHandle(GeoRectangleNative.jni_New(rectangle, rotation), true);
	}

	public GeoRegion convertToRegion() {
		return GeoRectangleNative.jni_ConvertToRegion(getHandle());
	}
}
