package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TextStyleNative {
	private TextStyleNative() {
	}

	public static native void jni_ChangeHandle(com.torrerio.data.TextStyle arg0, long arg1);

	public static native com.torrerio.data.TextStyle jni_CreateInstance(long arg0);

	public static native Object jni_GetFontScale(long arg0);

	public static native Object jni_GetOpaqueRate(long arg0);

	public static native void jni_RefreshHandle(com.torrerio.data.TextStyle arg0, long arg1);
}
