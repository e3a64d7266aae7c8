package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeLabel3DNative {
	private ThemeLabel3DNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetLabelExpression(long handle);

	public static native String jni_GetNumericPrecision(long handle);

	public static native long jni_GetUniformStyle(long handle);

	public static native boolean jni_IsCustomStyle(long handle);

	public static native long jni_New();

	public static native void jni_SetCustomStyle(long handle, long customStyleHandle);

	public static native void jni_SetISCustomStyle(long handle, boolean arg0);

	public static native void jni_SetLabelExpression(long handle, String value);

	public static native void jni_SetNumericPrecision(long handle, String arg0);

	public static native void jni_SetUniformStyle(long handle, long arg0);
}
