package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetGridCollectionInfoNative {
	private DatasetGridCollectionInfoNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native int jni_GetBlockSize(long handle);

	public static native int jni_GetEncodeType(long handle);

	public static native String jni_GetName(long handle);

	public static native int jni_GetPixelFormat(long handle);

	public static native long jni_New();

	public static native void jni_Reset(long handle);

	public static native void jni_SetBlockSize(long handle, int arg0);

	public static native void jni_SetEncodeType(long handle, int arg0);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetPixelFormat(long handle, int arg0);
}
