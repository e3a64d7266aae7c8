package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetGroupNative {
	private DatasetGroupNative() {
	}

	public static native int jni_AddDataset(long arg0, long arg1);

	public static native long jni_CreateGroup(long arg0, String arg1);

	public static native boolean jni_DeleteChildGroup(long arg0, String arg1);

	public static native int jni_GetChildCount(long arg0);

	public static native long jni_GetChildHanlde(long arg0, int arg1);

	public static native int jni_GetDatasetCount(long arg0);

	public static native String jni_GetDatasetTableName(long arg0, int arg1);

	public static native String jni_GetName(long arg0);

	public static native int jni_IndexOfChildGroup(long arg0, String arg1);

	public static native int jni_IndexOfDataset(long arg0, String arg1);

	public static native boolean jni_RemoveDataset(long arg0, String arg1);

	public static native void jni_SetName(long arg0, String arg1);
}
