package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoEllipticArcNative {
	private GeoEllipticArcNative() {
	}

	public static native Point2D jni_GetCenter(long handle);

	public static native double jni_GetRotation(long handle);

	public static native double jni_GetSemimajorAxis(long handle);

	public static native double jni_GetSemiminorAxis(long handle);

	public static native double jni_GetStartAngle(long handle);

	public static native double jni_GetSweepAngle(long handle);

	public static native long jni_New(Point2D arg0, double arg1, double arg2, double arg3, double arg4, double arg5);
}
