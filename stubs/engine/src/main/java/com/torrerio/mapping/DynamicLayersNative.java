package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DynamicLayersNative {
	private DynamicLayersNative() {
	}

	public static native boolean jni_Add(long handle, long arg0, Boolean addToHead);

	public static native int jni_GetCount(long handle);

	public static native boolean jni_Insert(long handle, int index, long arg1);

	public static native void jni_RemoveAll(long handle);

	public static native void jni_Remove(long handle, int index);
}
