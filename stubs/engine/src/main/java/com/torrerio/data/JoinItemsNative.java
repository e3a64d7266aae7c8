package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class JoinItemsNative {
	private JoinItemsNative() {
	}

	public static native void jni_Add(long arg0, com.torrerio.data.JoinItem arg1);

	public static native void jni_Clear(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native com.torrerio.data.JoinItem jni_Get(long arg0, int arg1);
}
