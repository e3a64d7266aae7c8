package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BookMarksNative {
	private BookMarksNative() {
	}

	public static native int jni_Add(long handle, long arg0);

	public static native String jni_GetAvailableName(long handle, String arg0);

	public static native int jni_GetCount(long handle);

	public static native long jni_Get(long handle, int arg0);

	public static native int jni_IndexOf(long handle, String arg0);

	public static native boolean jni_Insert(long handle, int arg0, long arg1);

	public static native boolean jni_IsAvailableName(long handle, String arg0);

	public static native void jni_RemoveAll(long handle);

	public static native boolean jni_Remove(long handle, int arg0);

	public static native boolean jni_Remove(long handle, String arg0);

	public static native boolean jni_Set(long handle, int arg0, long arg1);
}
