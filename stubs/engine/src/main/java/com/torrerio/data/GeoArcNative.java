package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoArcNative {
	private GeoArcNative() {
	}

	public static native Object jni_GetCenter(long arg0);

	public static native double jni_GetRadius(long arg0);

	public static native double jni_GetStartAngle(long arg0);

	public static native double jni_GetSweepAngle(long arg0);

	public static native long jni_New(com.torrerio.data.Point2D arg0, double arg1, double arg2, double arg3);
}
