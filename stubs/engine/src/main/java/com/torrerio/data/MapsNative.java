package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MapsNative {
	private MapsNative() {
	}

	public static native int jni_Add2(long arg0, String arg1, String arg2, int arg3);

	public static native int jni_Add(long arg0, String arg1, String arg2);

	public static native void jni_Clear(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native String jni_GetItem(long arg0, int arg1);

	public static native String jni_GetMapXML(long arg0, int arg1);

	public static native String jni_GetUnoccupiedMapName(long arg0, String arg1);

	public static native int jni_IndexOf(long arg0, String arg1);

	public static native boolean jni_Insert2(long arg0, int arg1, String arg2, String arg3, int arg4);

	public static native boolean jni_Insert(long arg0, int arg1, String arg2, String arg3);

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native boolean jni_Rename(long arg0, String arg1, String arg2);

	public static native boolean jni_SetMapXML2(long arg0, int arg1, String arg2, int arg3);

	public static native boolean jni_SetMapXML(long arg0, int arg1, String arg2);
}
