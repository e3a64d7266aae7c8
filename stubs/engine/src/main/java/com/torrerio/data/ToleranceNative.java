package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ToleranceNative {
	private ToleranceNative() {
	}

	public static native double jni_GetDangle(long handle, int userType);

	public static native double jni_GetExtend(long handle, int userType);

	public static native double jni_GetFuzzy(long handle, int userType);

	public static native double jni_GetGrain(long handle, int userType);

	public static native double jni_GetNodeSnap(long handle, int userType);

	public static native double jni_GetSmallPolygon(long handle, int userType);

	public static native void jni_SetDangle(long handle, int userType, double value);

	public static native void jni_SetExtend(long handle, int userType, double value);

	public static native void jni_SetFuzzy(long handle, int userType, double value);

	public static native void jni_SetGrain(long handle, int userType, double value);

	public static native void jni_SetNodeSnap(long handle, int userType, double value);

	public static native void jni_SetSmallPolygon(long handle, int userType, double value);

	public static native void jni_SetToleranceToDefault(long handle, int userType);
}
