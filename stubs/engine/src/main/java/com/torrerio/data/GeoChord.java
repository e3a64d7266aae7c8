package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoChordNative.
 */
public class GeoChord extends Geometry {

	public GeoChord() {
	}

	public GeoChord(Point2D arg0, double arg1, double arg2, double arg3, double arg4, double arg5) {
		setHandle(GeoChordNative.jni_New(arg0, arg1, arg2, arg3, arg4, arg5), true);
	}

	public Point2D getCenter() {
		return GeoChordNative.jni_GetCenter(getHandle());
	}

	public double getRotation() {
		return GeoChordNative.jni_GetRotation(getHandle());
	}

	public double getSemimajorAxis() {
		return GeoChordNative.jni_GetSemimajorAxis(getHandle());
	}

	public double getSemiminorAxis() {
		return GeoChordNative.jni_GetSemiminorAxis(getHandle());
	}

	public double getStartAngle() {
		return GeoChordNative.jni_GetStartAngle(getHandle());
	}

	public double getSweepAngle() {
		return GeoChordNative.jni_GetSweepAngle(getHandle());
	}
}
