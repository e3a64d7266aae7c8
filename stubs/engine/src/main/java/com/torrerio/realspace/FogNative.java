package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FogNative {
	private FogNative() {
	}

	public static native void jni_Delete(long handle);

	public static native int jni_GetColor(long handle);

	public static native double jni_GetDensity(long handle);

	public static native double jni_GetEndDistance(long handle);

	public static native int jni_GetFogMode(long handle);

	public static native boolean jni_GetIsEnable(long handle);

	public static native double jni_GetStartDistance(long handle);

	public static native long jni_New();

	public static native void jni_SetColor(long handle, int arg0);

	public static native void jni_SetDensity(long handle, double value);

	public static native void jni_SetEndDistance(long handle, double value);

	public static native void jni_SetFogMode(long handle, int nativeResult);

	public static native void jni_SetIsEnable(long handle, int nativeResult, boolean value);

	public static native void jni_SetStartDistance(long handle, double value);
}
