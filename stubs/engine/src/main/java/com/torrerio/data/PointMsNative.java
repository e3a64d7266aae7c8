package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PointMsNative {
	private PointMsNative() {
	}

	public static native void jni_Add(long handle, PointM arg0);

	public static native int jni_GetCount(long handle);

	public static native PointM jni_GetItem(long handle, int arg0);
}
