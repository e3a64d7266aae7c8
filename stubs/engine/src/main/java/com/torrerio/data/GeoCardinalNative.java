package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoCardinalNative {
	private GeoCardinalNative() {
	}

	public static native Point2Ds jni_GetControlPoints(long handle);

	public static native long jni_New(Point2Ds arg0);
}
