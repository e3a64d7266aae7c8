package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class JoinItemsNative {
	private JoinItemsNative() {
	}

	public static native void jni_Add(long handle, JoinItem arg0);

	public static native void jni_Clear(long handle);

	public static native int jni_GetCount(long handle);

	public static native JoinItem jni_Get(long handle, int arg0);
}
