package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PointMNative {
	private PointMNative() {
	}

	public static native double jni_GetM(long handle);

	public static native double jni_GetX(long handle);

	public static native double jni_GetY(long handle);

	public static native long jni_New(PointM arg0);

	public static native void jni_SetX(long handle, double value);

	public static native void jni_SetY(long handle, double value);

	public static native long jni_New(double x, double y, double m);
}
