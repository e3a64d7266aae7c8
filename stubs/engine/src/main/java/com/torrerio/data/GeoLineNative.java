package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoLineNative {
	private GeoLineNative() {
	}

	public static native void jni_AddPart(long handle, Point2Ds arg0);

	public static native double jni_GetLength(long handle);

	public static native int jni_GetPartCount(long handle);

	public static native Point2Ds jni_GetPart(long handle, int arg0);

	public static native long jni_New(GeoLine arg0);

	public static native long jni_New(Point2Ds arg0);

	public static native long jni_New(long handle);

	public static native void jni_RefrashPartsList(long handle);
}
