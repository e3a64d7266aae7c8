package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BookMarksNative {
	private BookMarksNative() {
	}

	public static native int jni_Add(long handle, long mapHandle);

	public static native String jni_GetAvailableName(long handle, String strBookMarkName);

	public static native int jni_GetCount(long handle);

	public static native long jni_Get(long handle, int index);

	public static native int jni_IndexOf(long handle, String strBookMarkName);

	public static native boolean jni_Insert(long handle, int nIndex, long mapHandle);

	public static native boolean jni_IsAvailableName(long handle, String strBookMarkName);

	public static native void jni_RemoveAll(long handle);

	public static native boolean jni_Remove(long handle, int arg0);

	public static native boolean jni_Remove(long handle, String arg0);

	public static native boolean jni_Set(long handle, int nIndex, long bookMarkHandle);
}
