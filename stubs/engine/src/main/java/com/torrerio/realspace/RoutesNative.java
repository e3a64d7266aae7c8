package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RoutesNative {
	private RoutesNative() {
	}

	public static native int jni_Add(long handle, long lRouteHandle);

	public static native void jni_Clear(long handle);

	public static native boolean jni_FromFile(long handle, String xmlPath);

	public static native boolean jni_FromXML(long handle, String xml);

	public static native double jni_GetCameraDistanceX(long handle);

	public static native double jni_GetCameraDistanceY(long handle);

	public static native double jni_GetCameraDistanceZ(long handle);

	public static native int jni_GetCount(long handle);

	public static native int jni_GetCurrentRouteIndex(long handle);

	public static native long jni_GetFollowModel(long handle);

	public static native long jni_Get(long handle, int arg0);

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_SetCameraDistanceX(long handle, double value);

	public static native void jni_SetCameraDistanceY(long handle, double value);

	public static native void jni_SetCameraDistanceZ(long handle, double value);

	public static native void jni_SetCurrentRouteIndex(long handle, int index);

	public static native void jni_SetFollowModel(long handle, long ptr);

	public static native void jni_Set(long handle, int index, long lptr);

	public static native void jni_ToFile(long handle, String xmlPath);

	public static native String jni_ToXML(long handle);
}
