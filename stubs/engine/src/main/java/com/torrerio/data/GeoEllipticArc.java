package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoEllipticArcNative.
 */
public class GeoEllipticArc extends Geometry {

	public GeoEllipticArc() {
	}

	public GeoEllipticArc(Point2D arg0, double arg1, double arg2, double arg3, double arg4, double arg5) {
		setHandle(GeoEllipticArcNative.jni_New(arg0, arg1, arg2, arg3, arg4, arg5), true);
	}

	public Point2D getCenter() {
		return GeoEllipticArcNative.jni_GetCenter(getHandle());
	}

	public double getRotation() {
		return GeoEllipticArcNative.jni_GetRotation(getHandle());
	}

	public double getSemimajorAxis() {
		return GeoEllipticArcNative.jni_GetSemimajorAxis(getHandle());
	}

	public double getSemiminorAxis() {
		return GeoEllipticArcNative.jni_GetSemiminorAxis(getHandle());
	}

	public double getStartAngle() {
		return GeoEllipticArcNative.jni_GetStartAngle(getHandle());
	}

	public double getSweepAngle() {
		return GeoEllipticArcNative.jni_GetSweepAngle(getHandle());
	}
}
