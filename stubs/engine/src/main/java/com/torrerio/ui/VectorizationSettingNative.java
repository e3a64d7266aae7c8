package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorizationSettingNative {
	private VectorizationSettingNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_GetAutoPan(long arg0);

	public static native int jni_GetBackgroundColor(long arg0);

	public static native int jni_GetColorTolerance(long arg0);

	public static native double jni_GetFilter(long arg0);

	public static native int jni_GetSmoothness(long arg0);

	public static native long jni_New();

	public static native void jni_SetAutoPan(long arg0, boolean arg1);

	public static native void jni_SetBackgroundColor(long arg0, int arg1);

	public static native void jni_SetColorTolerance(long arg0, int arg1);

	public static native void jni_SetFilter(long arg0, double arg1);

	public static native void jni_SetRasterLayer(long arg0, long arg1);

	public static native void jni_SetSmoothness(long arg0, int arg1);
}
