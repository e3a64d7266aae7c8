package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeDotDensityNative {
	private ThemeDotDensityNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetDotExpression(long handle);

	public static native long jni_GetStyle(long handle);

	public static native double jni_GetValue(long handle);

	public static native long jni_New();

	public static native void jni_SetDotExpression(long handle, String value);

	public static native void jni_SetStyle(long handle, long geoStyleHandle);

	public static native void jni_SetValue(long handle, double value);
}
