package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PointMsNative {
	private PointMsNative() {
	}

	public static native void jni_Add(long arg0, com.torrerio.data.PointM arg1);

	public static native int jni_GetCount(long arg0);

	public static native com.torrerio.data.PointM jni_GetItem(long arg0, int arg1);
}
