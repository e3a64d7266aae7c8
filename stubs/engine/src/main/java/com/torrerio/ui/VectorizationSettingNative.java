package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorizationSettingNative {
	private VectorizationSettingNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_GetAutoPan(long handle);

	public static native int jni_GetBackgroundColor(long handle);

	public static native int jni_GetColorTolerance(long handle);

	public static native double jni_GetFilter(long handle);

	public static native int jni_GetSmoothness(long handle);

	public static native long jni_New();

	public static native void jni_SetAutoPan(long handle, boolean value);

	public static native void jni_SetBackgroundColor(long handle, int arg0);

	public static native void jni_SetColorTolerance(long handle, int value);

	public static native void jni_SetFilter(long handle, double value);

	public static native void jni_SetRasterLayer(long handle, long arg0);

	public static native void jni_SetSmoothness(long handle, int value);
}
