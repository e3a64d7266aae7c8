package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayoutsNative {
	private LayoutsNative() {
	}

	public static native int jni_Add(long handle, String name, String layoutXml);

	public static native void jni_Clear(long handle);

	public static native int jni_GetCount(long handle);

	public static native String jni_GetItem(long handle, int index);

	public static native String jni_GetLayoutXML(long handle, int index);

	public static native String jni_GetUnoccupiedLayoutName(long handle, String desiredName);

	public static native int jni_IndexOf(long handle, String layoutName);

	public static native boolean jni_Insert(long handle, int index, String name, String layoutXml);

	public static native boolean jni_Remove(long handle, int index);

	public static native boolean jni_Rename(long handle, String oldName, String newName);

	public static native boolean jni_SetLayoutXML(long handle, int index, String layoutXml);
}
