package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoPoint3DNative {
	private GeoPoint3DNative() {
	}

	public static native double jni_GetX(long handle);

	public static native double jni_GetY(long handle);

	public static native double jni_GetZ(long handle);

	public static native long jni_New(double x, double y, double z);
}
