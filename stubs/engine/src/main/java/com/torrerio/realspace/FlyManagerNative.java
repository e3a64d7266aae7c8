package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FlyManagerNative {
	private FlyManagerNative() {
	}

	public static native void jni_Delete(long handle);

	public static native int jni_GetCurrentStopIndex(long handle);

	public static native double jni_GetDuration(long handle);

	public static native int jni_GetFlyStatus(long handle);

	public static native int jni_GetNewArrivedStopIndex(long handle);

	public static native double jni_GetPlayRate(long handle);

	public static native double jni_GetProgress(long handle);

	public static native long jni_GetRoutesHandle(long handle);

	public static native void jni_NewSelfEventHandle(long handle, FlyManager arg0);

	public static native long jni_New();

	public static native void jni_Pause(long handle);

	public static native void jni_Play(long handle);

	public static native void jni_SetCurrentStopIndex(long handle, int value);

	public static native void jni_SetDuration(long handle, double value);

	public static native void jni_SetPlayRate(long handle, double value);

	public static native void jni_SetProgress(long handle, double value);

	public static native void jni_SetScene(long handle, long arg0);

	public static native void jni_Stop(long handle);

	public static native void jni_Update(long handle);
}
