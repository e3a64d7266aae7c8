package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayoutsNative {
	private LayoutsNative() {
	}

	public static native int jni_Add(long arg0, String arg1, String arg2);

	public static native void jni_Clear(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native String jni_GetItem(long arg0, int arg1);

	public static native String jni_GetLayoutXML(long arg0, int arg1);

	public static native String jni_GetUnoccupiedLayoutName(long arg0, String arg1);

	public static native int jni_IndexOf(long arg0, String arg1);

	public static native boolean jni_Insert(long arg0, int arg1, String arg2, String arg3);

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native boolean jni_Rename(long arg0, String arg1, String arg2);

	public static native boolean jni_SetLayoutXML(long arg0, int arg1, String arg2);
}
