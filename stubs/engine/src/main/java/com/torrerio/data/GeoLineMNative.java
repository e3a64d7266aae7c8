package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoLineMNative {
	private GeoLineMNative() {
	}

	public static native void jni_AddPart(long handle, PointMs arg0);

	public static native GeoLine jni_ConvertToLine(long handle);

	public static native Geometry jni_ConvertToRegion(long handle);

	public static native double jni_GetLength(long handle);

	public static native double jni_GetMaxM(long handle);

	public static native double jni_GetMinM(long handle);

	public static native int jni_GetPartCount(long handle);

	public static native PointMs jni_GetPart(long handle, int arg0);

	public static native void jni_RefrashPartsList(long handle);

	public static native Point2D jni_GetPointAtM(long handle, double measure, double offset, boolean isIgnoreGap);

	public static native GeoLine jni_GetSubCurveAtM(long handle, double startMeasure, double endMeasure);

	public static native double jni_GetMAtPoint(long handle, Point2D point, double tolerance, boolean isIgnoreGap);
}
