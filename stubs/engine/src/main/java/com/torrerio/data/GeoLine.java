package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoLineNative.
 */
public class GeoLine extends Geometry {

	public GeoLine() {
	}

	public GeoLine(long arg0) {
		setHandle(GeoLineNative.jni_New(arg0), true);
	}

	public GeoLine(Point2Ds arg0) {
		setHandle(GeoLineNative.jni_New(arg0), true);
	}

	public GeoLine(GeoLine arg0) {
		setHandle(GeoLineNative.jni_New(arg0), true);
	}

	public void addPart(Point2Ds arg0) {
		GeoLineNative.jni_AddPart(getHandle(), arg0);
	}

	public double getLength() {
		return GeoLineNative.jni_GetLength(getHandle());
	}

	public int getPartCount() {
		return GeoLineNative.jni_GetPartCount(getHandle());
	}

	public Point2Ds getPart(int arg0) {
		return GeoLineNative.jni_GetPart(getHandle(), arg0);
	}

	public void refrashPartsList() {
		GeoLineNative.jni_RefrashPartsList(getHandle());
	}
}
