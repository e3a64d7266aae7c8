package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ToleranceNative {
	private ToleranceNative() {
	}

	public static native double jni_GetDangle(long arg0, int arg1);

	public static native double jni_GetExtend(long arg0, int arg1);

	public static native double jni_GetFuzzy(long arg0, int arg1);

	public static native double jni_GetGrain(long arg0, int arg1);

	public static native double jni_GetNodeSnap(long arg0, int arg1);

	public static native double jni_GetSmallPolygon(long arg0, int arg1);

	public static native void jni_SetDangle(long arg0, int arg1, double arg2);

	public static native void jni_SetExtend(long arg0, int arg1, double arg2);

	public static native void jni_SetFuzzy(long arg0, int arg1, double arg2);

	public static native void jni_SetGrain(long arg0, int arg1, double arg2);

	public static native void jni_SetNodeSnap(long arg0, int arg1, double arg2);

	public static native void jni_SetSmallPolygon(long arg0, int arg1, double arg2);

	public static native void jni_SetToleranceToDefault(long arg0, int arg1);
}
