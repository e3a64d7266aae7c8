package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RoutesNative {
	private RoutesNative() {
	}

	public static native int jni_Add(long arg0, long arg1);

	public static native void jni_Clear(long arg0);

	public static native boolean jni_FromFile(long arg0, String arg1);

	public static native boolean jni_FromXML(long arg0, String arg1);

	public static native double jni_GetCameraDistanceX(long arg0);

	public static native double jni_GetCameraDistanceY(long arg0);

	public static native double jni_GetCameraDistanceZ(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native int jni_GetCurrentRouteIndex(long arg0);

	public static native long jni_GetFollowModel(long arg0);

	public static native long jni_Get(long arg0, int arg1);

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native void jni_SetCameraDistanceX(long arg0, double arg1);

	public static native void jni_SetCameraDistanceY(long arg0, double arg1);

	public static native void jni_SetCameraDistanceZ(long arg0, double arg1);

	public static native void jni_SetCurrentRouteIndex(long arg0, int arg1);

	public static native void jni_SetFollowModel(long arg0, long arg1);

	public static native void jni_Set(long arg0, int arg1, long arg2);

	public static native void jni_ToFile(long arg0, String arg1);

	public static native String jni_ToXML(long arg0);
}
