package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeDotDensityNative {
	private ThemeDotDensityNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetDotExpression(long arg0);

	public static native long jni_GetStyle(long arg0);

	public static native double jni_GetValue(long arg0);

	public static native long jni_New();

	public static native void jni_SetDotExpression(long arg0, String arg1);

	public static native void jni_SetStyle(long arg0, long arg1);

	public static native void jni_SetValue(long arg0, double arg1);
}
