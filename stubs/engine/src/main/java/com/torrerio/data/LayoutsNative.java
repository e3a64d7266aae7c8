package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayoutsNative {
	private LayoutsNative() {
	}

	public static native int jni_Add(long handle, String arg0, String arg1);

	public static native void jni_Clear(long handle);

	public static native int jni_GetCount(long handle);

	public static native String jni_GetItem(long handle, int arg0);

	public static native String jni_GetLayoutXML(long handle, int arg0);

	public static native String jni_GetUnoccupiedLayoutName(long handle, String arg0);

	public static native int jni_IndexOf(long handle, String arg0);

	public static native boolean jni_Insert(long handle, int arg0, String arg1, String arg2);

	public static native boolean jni_Remove(long handle, int arg0);

	public static native boolean jni_Rename(long handle, String arg0, String arg1);

	public static native boolean jni_SetLayoutXML(long handle, int arg0, String arg1);
}
