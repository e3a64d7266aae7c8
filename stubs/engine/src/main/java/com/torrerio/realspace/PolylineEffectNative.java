package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PolylineEffectNative {
	private PolylineEffectNative() {
	}

	public static native void jni_Delete(long arg0);

	public static native int[] jni_GetColor(long arg0);

	public static native double jni_GetDashLength(long arg0);

	public static native int jni_GetDashPattern(long arg0);

	public static native int[] jni_GetGapColor(long arg0);

	public static native double jni_GetGlowPower(long arg0);

	public static native int[] jni_GetOutlineColor(long arg0);

	public static native double jni_GetOutlineWidth(long arg0);

	public static native int jni_GetPolylineType(long arg0);

	public static native double jni_GetWidth(long arg0);

	public static native boolean jni_IsArrow(long arg0);

	public static native boolean jni_IsMove(long arg0);

	public static native void jni_SetColor(long arg0, int arg1, int arg2, int arg3, int arg4);

	public static native void jni_SetDashLength(long arg0, double arg1);

	public static native void jni_SetDashPattern(long arg0, int arg1);

	public static native void jni_SetGapColor(long arg0, int arg1, int arg2, int arg3, int arg4);

	public static native void jni_SetGlowPower(long arg0, double arg1);

	public static native void jni_SetIsArrow(long arg0, boolean arg1);

	public static native void jni_SetIsMove(long arg0, boolean arg1);

	public static native void jni_SetOutlineColor(long arg0, int arg1, int arg2, int arg3, int arg4);

	public static native void jni_SetOutlineWidth(long arg0, double arg1);

	public static native void jni_SetPolylineType(long arg0, int arg1);

	public static native void jni_SetWidth(long arg0, double arg1);
}
