package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PointMNative {
	private PointMNative() {
	}

	public static native double jni_GetM(long arg0);

	public static native double jni_GetX(long arg0);

	public static native double jni_GetY(long arg0);

	public static native long jni_New(com.torrerio.data.PointM arg0);

	public static native void jni_SetX(long arg0, double arg1);

	public static native void jni_SetY(long arg0, double arg1);
}
