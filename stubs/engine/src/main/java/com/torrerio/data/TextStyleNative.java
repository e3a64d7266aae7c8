package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TextStyleNative {
	private TextStyleNative() {
	}

	public static native void jni_ChangeHandle(TextStyle instance, long handle);

	public static native TextStyle jni_CreateInstance(long handle);

	public static native double jni_GetFontScale(long handle);

	public static native int jni_GetOpaqueRate(long handle);

	public static native void jni_RefreshHandle(TextStyle instance, long handle);

	public static native void jni_SetFontScale(long handle, double value);

	public static native void jni_SetItalicAngle(long handle, double value);

	public static native void jni_SetOpaqueRate(long handle, int value);
}
