package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FlyManagerNative {
	private FlyManagerNative() {
	}

	public static native void jni_Delete(long arg0);

	public static native int jni_GetCurrentStopIndex(long arg0);

	public static native double jni_GetDuration(long arg0);

	public static native int jni_GetFlyStatus(long arg0);

	public static native int jni_GetNewArrivedStopIndex(long arg0);

	public static native double jni_GetPlayRate(long arg0);

	public static native double jni_GetProgress(long arg0);

	public static native long jni_GetRoutesHandle(long arg0);

	public static native void jni_NewSelfEventHandle(long arg0, com.torrerio.realspace.FlyManager arg1);

	public static native long jni_New();

	public static native void jni_Pause(long arg0);

	public static native void jni_Play(long arg0);

	public static native void jni_SetCurrentStopIndex(long arg0, int arg1);

	public static native void jni_SetDuration(long arg0, double arg1);

	public static native void jni_SetPlayRate(long arg0, double arg1);

	public static native void jni_SetProgress(long arg0, double arg1);

	public static native void jni_SetScene(long arg0, long arg1);

	public static native void jni_Stop(long arg0);

	public static native void jni_Update(long arg0);
}
