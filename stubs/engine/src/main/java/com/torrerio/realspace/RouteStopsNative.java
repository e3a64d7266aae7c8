package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RouteStopsNative {
	private RouteStopsNative() {
	}

	public static native int jni_Add(long handle, long routeStopHandle);

	public static native void jni_Clear(long handle);

	public static native int jni_GetCount(long handle);

	public static native int jni_GetStartIndex(long handle);

	public static native long jni_Get(long handle, int arg0);

	public static native boolean jni_Insert(long handle, int index, long routeStopHandle);

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_SetStartIndex(long handle, int index);

	public static native void jni_Set(long handle, int index, long arg1);
}
