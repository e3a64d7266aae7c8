package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RouteStopsNative {
	private RouteStopsNative() {
	}

	public static native int jni_Add(long arg0, long arg1);

	public static native void jni_Clear(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native int jni_GetStartIndex(long arg0);

	public static native long jni_Get(long arg0, int arg1);

	public static native boolean jni_Insert(long arg0, int arg1, long arg2);

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native void jni_SetStartIndex(long arg0, int arg1);

	public static native void jni_Set(long arg0, int arg1, long arg2);
}
