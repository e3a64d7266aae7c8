package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoArcNative.
 */
public class GeoArc extends Geometry {

	public GeoArc() {
	}

	public GeoArc(Point2D arg0, double arg1, double arg2, double arg3) {
		setHandle(GeoArcNative.jni_New(arg0, arg1, arg2, arg3), true);
	}

	public Point2D getCenter() {
		return GeoArcNative.jni_GetCenter(getHandle());
	}

	public double getRadius() {
		return GeoArcNative.jni_GetRadius(getHandle());
	}

	public double getStartAngle() {
		return GeoArcNative.jni_GetStartAngle(getHandle());
	}

	public double getSweepAngle() {
		return GeoArcNative.jni_GetSweepAngle(getHandle());
	}
}
