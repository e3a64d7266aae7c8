package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PolylineEffectNative {
	private PolylineEffectNative() {
	}

	public static native void jni_Delete(long handle);

	public static native int[] jni_GetColor(long handle);

	public static native double jni_GetDashLength(long handle);

	public static native int jni_GetDashPattern(long handle);

	public static native int[] jni_GetGapColor(long handle);

	public static native double jni_GetGlowPower(long handle);

	public static native int[] jni_GetOutlineColor(long handle);

	public static native double jni_GetOutlineWidth(long handle);

	public static native int jni_GetPolylineType(long handle);

	public static native double jni_GetWidth(long handle);

	public static native boolean jni_IsArrow(long handle);

	public static native boolean jni_IsMove(long handle);

	public static native void jni_SetColor(long handle, int alpha, int red, int green, int blue);

	public static native void jni_SetDashLength(long handle, double arg0);

	public static native void jni_SetDashPattern(long handle, int arg0);

	public static native void jni_SetGapColor(long handle, int alpha, int red, int green, int blue);

	public static native void jni_SetGlowPower(long handle, double glowPower);

	public static native void jni_SetIsArrow(long handle, boolean arg0);

	public static native void jni_SetIsMove(long handle, boolean move);

	public static native void jni_SetOutlineColor(long handle, int alpha, int red, int green, int blue);

	public static native void jni_SetOutlineWidth(long handle, double outLineWidth);

	public static native void jni_SetPolylineType(long handle, int arg0);

	public static native void jni_SetWidth(long handle, double width);
}
