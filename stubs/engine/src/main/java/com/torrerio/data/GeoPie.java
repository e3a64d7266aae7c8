package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoPieNative.
 */
public class GeoPie extends Geometry {

	public GeoPie() {
	}

	public GeoPie(Point2D arg0, double arg1, double arg2, double arg3, double arg4, double arg5) {
		setHandle(GeoPieNative.jni_New(arg0, arg1, arg2, arg3, arg4, arg5), true);
	}

	public Point2D getCenter() {
		return GeoPieNative.jni_GetCenter(getHandle());
	}

	public double getRotation() {
		return GeoPieNative.jni_GetRotation(getHandle());
	}

	public double getSemimajorAxis() {
		return GeoPieNative.jni_GetSemimajorAxis(getHandle());
	}

	public double getSemiminorAxis() {
		return GeoPieNative.jni_GetSemiminorAxis(getHandle());
	}

	public double getStartAngle() {
		return GeoPieNative.jni_GetStartAngle(getHandle());
	}

	public double getSweepAngle() {
		return GeoPieNative.jni_GetSweepAngle(getHandle());
	}
}
