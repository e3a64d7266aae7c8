package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeLabel3DNative {
	private ThemeLabel3DNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetLabelExpression(long arg0);

	public static native String jni_GetNumericPrecision(long arg0);

	public static native long jni_GetUniformStyle(long arg0);

	public static native boolean jni_IsCustomStyle(long arg0);

	public static native long jni_New();

	public static native void jni_SetCustomStyle(long arg0, long arg1);

	public static native void jni_SetISCustomStyle(long arg0, boolean arg1);

	public static native void jni_SetLabelExpression(long arg0, String arg1);

	public static native void jni_SetNumericPrecision(long arg0, String arg1);

	public static native void jni_SetUniformStyle(long arg0, long arg1);
}
