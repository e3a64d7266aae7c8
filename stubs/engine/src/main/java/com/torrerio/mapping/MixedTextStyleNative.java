package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MixedTextStyleNative {
	private MixedTextStyleNative() {
	}

	public static native com.torrerio.data.TextStyle jni_GetDefaultStyle(long handle);

	public static native String jni_GetSeparator(long handle);

	public static native int[] jni_GetSplitIndexes(long handle);

	public static native com.torrerio.data.TextStyle[] jni_GetStyles(long handle);

	public static native boolean jni_IsSeparatorEnabled(long handle);

	public static native long jni_New(ThemeLabel arg0);

	public static native void jni_SetDefaultStyle(long handle, Object value);

	public static native void jni_SetSeparatorEnabled(long handle, Object value);

	public static native void jni_SetSeparator(long handle, Object value);

	public static native void jni_SetSplitIndexes(long handle, Object value);

	public static native void jni_SetStyles(long handle, Object value);
}
