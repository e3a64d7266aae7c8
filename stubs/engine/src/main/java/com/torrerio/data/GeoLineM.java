package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoLineMNative.
 */
public class GeoLineM extends Geometry {

	public GeoLineM() {
	}

	public void addPart(PointMs arg0) {
		GeoLineMNative.jni_AddPart(getHandle(), arg0);
	}

	public GeoLine convertToLine() {
		return GeoLineMNative.jni_ConvertToLine(getHandle());
	}

	public Geometry convertToRegion() {
		return GeoLineMNative.jni_ConvertToRegion(getHandle());
	}

	public double getLength() {
		return GeoLineMNative.jni_GetLength(getHandle());
	}

	public double getMaxM() {
		return GeoLineMNative.jni_GetMaxM(getHandle());
	}

	public double getMinM() {
		return GeoLineMNative.jni_GetMinM(getHandle());
	}

	public int getPartCount() {
		return GeoLineMNative.jni_GetPartCount(getHandle());
	}

	public PointMs getPart(int arg0) {
		return GeoLineMNative.jni_GetPart(getHandle(), arg0);
	}

	public void refrashPartsList() {
		GeoLineMNative.jni_RefrashPartsList(getHandle());
	}

	public Point2D getPointAtM(double measure, double offset, boolean isIgnoreGap) {
		return GeoLineMNative.jni_GetPointAtM(getHandle(), measure, offset, isIgnoreGap);
	}

	public GeoLine getSubCurveAtM(double startMeasure, double endMeasure) {
		return GeoLineMNative.jni_GetSubCurveAtM(getHandle(), startMeasure, endMeasure);
	}

	public double getMAtPoint(Point2D point, double tolerance, boolean isIgnoreGap) {
		return GeoLineMNative.jni_GetMAtPoint(getHandle(), point, tolerance, isIgnoreGap);
	}
}
