package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RoutesNative {
	private RoutesNative() {
	}

	public static native int jni_Add(long handle, long arg0);

	public static native void jni_Clear(long handle);

	public static native boolean jni_FromFile(long handle, String arg0);

	public static native boolean jni_FromXML(long handle, String arg0);

	public static native double jni_GetCameraDistanceX(long handle);

	public static native double jni_GetCameraDistanceY(long handle);

	public static native double jni_GetCameraDistanceZ(long handle);

	public static native int jni_GetCount(long handle);

	public static native int jni_GetCurrentRouteIndex(long handle);

	public static native long jni_GetFollowModel(long handle);

	public static native long jni_Get(long handle, int arg0);

	public static native boolean jni_Remove(long handle, int arg0);

	public static native void jni_SetCameraDistanceX(long handle, double arg0);

	public static native void jni_SetCameraDistanceY(long handle, double arg0);

	public static native void jni_SetCameraDistanceZ(long handle, double arg0);

	public static native void jni_SetCurrentRouteIndex(long handle, int arg0);

	public static native void jni_SetFollowModel(long handle, long arg0);

	public static native void jni_Set(long handle, int arg0, long arg1);

	public static native void jni_ToFile(long handle, String arg0);

	public static native String jni_ToXML(long handle);
}
