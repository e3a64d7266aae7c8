package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasourcesNative {
	private DatasourcesNative() {
	}

	public static native boolean jni_Close(long handle, int index);

	public static native long jni_Create(long handle, long arg0);

	public static native int jni_GetCount(long handle);

	public static native void jni_GetDatasources(long handle, long[] nativeHandles);

	public static native int jni_IndexOf(long handle, String alias);

	public static native long jni_Open(long handle, long arg0, String[] error);

	public static native boolean jni_SetAlias(long handle, String oldAlias, String newAlias);

	public static native boolean jni_Add(long handle, long arg0);
}
