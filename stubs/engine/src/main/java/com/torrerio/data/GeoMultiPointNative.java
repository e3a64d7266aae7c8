package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoMultiPointNative {
	private GeoMultiPointNative() {
	}

	public static native void jni_Add(long handle, Point2D arg0);

	public static native int jni_GetCount(long handle);

	public static native Point2D jni_Get(long handle, int arg0);
}
