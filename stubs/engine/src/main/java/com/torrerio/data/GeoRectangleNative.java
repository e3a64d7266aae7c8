package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoRectangleNative {
	private GeoRectangleNative() {
	}

	public static native Point2D jni_GetCenter(long handle);

	public static native double jni_GetHeight(long handle);

	public static native double jni_GetRotation(long handle);

	public static native double jni_GetWidth(long handle);

	public static native long jni_New(Point2D arg0, double arg1, double arg2, double arg3);

	public static native long jni_New(Rectangle2D rectangle, double rotation);

	public static native GeoRegion jni_ConvertToRegion(long handle);
}
