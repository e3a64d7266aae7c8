package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DynamicLayersNative {
	private DynamicLayersNative() {
	}

	public static native boolean jni_Add(long arg0, long arg1, Boolean arg2);

	public static native int jni_GetCount(long arg0);

	public static native boolean jni_Insert(long arg0, int arg1, long arg2);

	public static native void jni_RemoveAll(long arg0);

	public static native void jni_Remove(long arg0, int arg1);
}
