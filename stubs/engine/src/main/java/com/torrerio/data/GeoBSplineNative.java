package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoBSplineNative {
	private GeoBSplineNative() {
	}

	public static native com.torrerio.data.Point2Ds jni_GetControlPoints(long arg0);

	public static native long jni_New(com.torrerio.data.Point2Ds arg0);
}
