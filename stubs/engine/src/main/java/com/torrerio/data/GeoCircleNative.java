package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoCircleNative {
	private GeoCircleNative() {
	}

	public static native Point2D jni_GetCenter(long handle);

	public static native double jni_GetRadius(long handle);

	public static native long jni_New(Point2D arg0, double arg1);

	public static native GeoRegion jni_ConvertToRegion(long handle, int segmentCount);
}
