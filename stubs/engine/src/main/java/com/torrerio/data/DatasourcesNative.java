package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasourcesNative {
	private DatasourcesNative() {
	}

	public static native boolean jni_Close(long arg0, int arg1);

	public static native long jni_Create(long arg0, long arg1);

	public static native int jni_GetCount(long arg0);

	public static native void jni_GetDatasources(long arg0, long[] arg1);

	public static native int jni_IndexOf(long arg0, String arg1);

	public static native long jni_Open(long arg0, long arg1, String[] arg2);

	public static native boolean jni_SetAlias(long arg0, String arg1, String arg2);
}
