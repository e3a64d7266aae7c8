package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LinkItemsNative {
	private LinkItemsNative() {
	}

	public static native int jni_Add(long handle, long arg0);

	public static native void jni_Delete(long handle);

	public static native long jni_Get(long handle, int arg0);

	public static native long jni_Insert(long handle, int index, long arg1);

	public static native long jni_New();

	public static native void jni_Remove(long handle, int index);

	public static native void jni_Set(long handle, long arg0);
}
