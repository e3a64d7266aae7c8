package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MixedTextStyleNative {
	private MixedTextStyleNative() {
	}

	public static native Object jni_GetDefaultStyle(long arg0);

	public static native Object jni_GetSeparator(long arg0);

	public static native Object jni_GetSplitIndexes(long arg0);

	public static native Object jni_GetStyles(long arg0);

	public static native Object jni_IsSeparatorEnabled(long arg0);

	public static native long jni_New(com.torrerio.mapping.ThemeLabel arg0);

	public static native void jni_SetDefaultStyle(long arg0, Object arg1);

	public static native void jni_SetSeparatorEnabled(long arg0, Object arg1);

	public static native void jni_SetSeparator(long arg0, Object arg1);

	public static native void jni_SetSplitIndexes(long arg0, Object arg1);

	public static native void jni_SetStyles(long arg0, Object arg1);
}
