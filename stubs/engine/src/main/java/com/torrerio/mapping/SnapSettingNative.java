package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SnapSettingNative {
	private SnapSettingNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native void jni_ExchangeByIndex(long handle, int arg0, int arg1);

	public static native double jni_GetFixedAngle(long handle);

	public static native double jni_GetFixedLength(long handle);

	public static native int jni_GetMaxSnappedCount(long handle);

	public static native int jni_GetMinSnappedLength(long handle);

	public static native boolean jni_GetSnapMode(long handle, int arg0);

	public static native int jni_GetTolerance(long handle);

	public static native boolean jni_IsEnable(long handle);

	public static native boolean jni_IsSnappedLineBroken(long handle);

	public static native boolean jni_MoveTo(long handle, int arg0, int targetIndex);

	public static native void jni_SetEnable(long handle, boolean value);

	public static native void jni_SetFixedAngle(long handle, double value);

	public static native void jni_SetFixedLength(long handle, double value);

	public static native void jni_SetMaxSnappedCount(long handle, int value);

	public static native void jni_SetMinSnappedLength(long handle, int value);

	public static native void jni_SetSnapMode(long handle, int arg0, boolean value);

	public static native void jni_SetSnappedLineBroken(long handle, boolean value);

	public static native void jni_SetTolerance(long handle, int value);

	public static native long jni_new();
}
