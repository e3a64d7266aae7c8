package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetGridCollectionInfoNative {
	private DatasetGridCollectionInfoNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native int jni_GetBlockSize(long arg0);

	public static native int jni_GetEncodeType(long arg0);

	public static native String jni_GetName(long arg0);

	public static native int jni_GetPixelFormat(long arg0);

	public static native long jni_New();

	public static native void jni_Reset(long arg0);

	public static native void jni_SetBlockSize(long arg0, int arg1);

	public static native void jni_SetEncodeType(long arg0, int arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetPixelFormat(long arg0, int arg1);
}
