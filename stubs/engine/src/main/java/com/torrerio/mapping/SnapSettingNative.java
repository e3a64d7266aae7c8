package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SnapSettingNative {
	private SnapSettingNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native void jni_ExchangeByIndex(long arg0, int arg1, int arg2);

	public static native double jni_GetFixedAngle(long arg0);

	public static native double jni_GetFixedLength(long arg0);

	public static native int jni_GetMaxSnappedCount(long arg0);

	public static native int jni_GetMinSnappedLength(long arg0);

	public static native boolean jni_GetSnapMode(long arg0, int arg1);

	public static native int jni_GetTolerance(long arg0);

	public static native boolean jni_IsEnable(long arg0);

	public static native boolean jni_IsSnappedLineBroken(long arg0);

	public static native boolean jni_MoveTo(long arg0, int arg1, int arg2);

	public static native void jni_SetEnable(long arg0, boolean arg1);

	public static native void jni_SetFixedAngle(long arg0, double arg1);

	public static native void jni_SetFixedLength(long arg0, double arg1);

	public static native void jni_SetMaxSnappedCount(long arg0, int arg1);

	public static native void jni_SetMinSnappedLength(long arg0, int arg1);

	public static native void jni_SetSnapMode(long arg0, int arg1, boolean arg2);

	public static native void jni_SetSnappedLineBroken(long arg0, boolean arg1);

	public static native void jni_SetTolerance(long arg0, int arg1);

	public static native long jni_new();
}
