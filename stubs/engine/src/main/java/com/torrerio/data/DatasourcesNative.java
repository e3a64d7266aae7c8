package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasourcesNative {
	private DatasourcesNative() {
	}

	public static native boolean jni_Close(long handle, int arg0);

	public static native long jni_Create(long handle, long arg0);

	public static native int jni_GetCount(long handle);

	public static native void jni_GetDatasources(long handle, long[] arg0);

	public static native int jni_IndexOf(long handle, String arg0);

	public static native long jni_Open(long handle, long arg0, String[] arg1);

	public static native boolean jni_SetAlias(long handle, String arg0, String arg1);

	public static native boolean jni_Add(long handle, long arg0);
}
