package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class EncodeTypeNative {
	private EncodeTypeNative() {
	}

	public static native Object jni_GetUGCValue(long arg0);

	public static native boolean jni_Name(long arg0);

	public static native Object jni_Value(long arg0);
}
