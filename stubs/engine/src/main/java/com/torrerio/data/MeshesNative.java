package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MeshesNative {
	private MeshesNative() {
	}

	public static native int jni_Add(long arg0, long arg1, long arg2);

	public static native void jni_Clear(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native void jni_Get(long arg0, int arg1, long[] arg2);

	public static native int jni_Insert(long arg0, int arg1, long arg2, long arg3);

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native void jni_Set(long arg0, int arg1, long arg2, long arg3);
}
