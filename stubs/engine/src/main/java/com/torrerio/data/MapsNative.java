package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MapsNative {
	private MapsNative() {
	}

	public static native int jni_Add2(long handle, String name, String mapXML, int iVersion);

	public static native int jni_Add(long handle, String name, String mapXML);

	public static native void jni_Clear(long handle);

	public static native int jni_GetCount(long handle);

	public static native String jni_GetItem(long handle, int index);

	public static native String jni_GetMapXML(long handle, int index);

	public static native String jni_GetUnoccupiedMapName(long handle, String name);

	public static native int jni_IndexOf(long handle, String name);

	public static native boolean jni_Insert2(long handle, int index, String name, String mapXML, int iVersion);

	public static native boolean jni_Insert(long handle, int index, String name, String mapXML);

	public static native boolean jni_Remove(long handle, int index);

	public static native boolean jni_Rename(long handle, String oldName, String newName);

	public static native boolean jni_SetMapXML2(long handle, int index, String mapXML, int iVersion);

	public static native boolean jni_SetMapXML(long handle, int index, String mapXML);
}
