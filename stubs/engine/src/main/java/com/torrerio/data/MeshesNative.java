package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MeshesNative {
	private MeshesNative() {
	}

	public static native int jni_Add(long handle, long meshHandle, long materialHandle);

	public static native void jni_Clear(long handle);

	public static native int jni_GetCount(long handle);

	public static native void jni_Get(long handle, int arg0, long[] handles);

	public static native int jni_Insert(long handle, int index, long meshHandle, long materialHandle);

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_Set(long handle, int index, long meshHandle, long materialHandle);
}
