package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetGroupNative {
	private DatasetGroupNative() {
	}

	public static native int jni_AddDataset(long handle, long arg0);

	public static native long jni_CreateGroup(long handle, String name);

	public static native boolean jni_DeleteChildGroup(long handle, String name);

	public static native int jni_GetChildCount(long handle);

	public static native long jni_GetChildHanlde(long handle, int arg0);

	public static native int jni_GetDatasetCount(long handle);

	public static native String jni_GetDatasetTableName(long handle, int index);

	public static native String jni_GetName(long handle);

	public static native int jni_IndexOfChildGroup(long handle, String name);

	public static native int jni_IndexOfDataset(long handle, String tableName);

	public static native boolean jni_RemoveDataset(long handle, String datasetName);

	public static native void jni_SetName(long handle, String newName);
}
