package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FogNative {
	private FogNative() {
	}

	public static native void jni_Delete(long arg0);

	public static native int jni_GetColor(long arg0);

	public static native double jni_GetDensity(long arg0);

	public static native double jni_GetEndDistance(long arg0);

	public static native int jni_GetFogMode(long arg0);

	public static native boolean jni_GetIsEnable(long arg0);

	public static native double jni_GetStartDistance(long arg0);

	public static native long jni_New();

	public static native void jni_SetColor(long arg0, int arg1);

	public static native void jni_SetDensity(long arg0, double arg1);

	public static native void jni_SetEndDistance(long arg0, double arg1);

	public static native void jni_SetFogMode(long arg0, int arg1);

	public static native void jni_SetIsEnable(long arg0, int arg1, boolean arg2);

	public static native void jni_SetStartDistance(long arg0, double arg1);
}
