package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LinkItemsNative {
	private LinkItemsNative() {
	}

	public static native int jni_Add(long arg0, long arg1);

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native long jni_Get(long arg0, int arg1);

	public static native long jni_Insert(long arg0, int arg1, long arg2);

	public static native long jni_New();

	public static native void jni_Remove(long arg0, int arg1);

	public static native void jni_Set(long arg0, long arg1);
}
