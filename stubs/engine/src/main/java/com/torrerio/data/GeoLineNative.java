package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoLineNative {
	private GeoLineNative() {
	}

	public static native void jni_AddPart(long arg0, com.torrerio.data.Point2Ds arg1);

	public static native double jni_GetLength(long arg0);

	public static native int jni_GetPartCount(long arg0);

	public static native com.torrerio.data.Point2Ds jni_GetPart(long arg0, int arg1);

	public static native long jni_New(com.torrerio.data.GeoLine arg0);

	public static native long jni_New(com.torrerio.data.Point2Ds arg0);

	public static native long jni_New(long arg0);

	public static native void jni_RefrashPartsList(long arg0);
}
