package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetTopologyNative {
	private DatasetTopologyNative() {
	}

	public static native boolean jni_AddRelationItem(long handle, long datasetHandle, int precisionOrder);

	public static native int jni_AddValidatingItem(long handle, long arg0, long arg1, int arg2);

	public static native int jni_AddValidatingItem(long handle, long arg0, long arg1, Object arg2);

	public static native void jni_ClearRelationItem(long handle);

	public static native void jni_ClearValidatingItem(long handle);

	public static native String jni_GetDatasetVector(long handle, int index);

	public static native long jni_GetDirtyRegion(long handle);

	public static native long jni_GetErrorLineDataset(long handle);

	public static native long jni_GetErrorPointDataset(long handle);

	public static native long jni_GetErrorRegionDataset(long handle);

	public static native int jni_GetPrecisionOrder(long handle, int index);

	public static native int jni_GetRelationItemsCount(long handle);

	public static native double jni_GetTolerance(long handle);

	public static native int jni_GetValidatingItemCount(long handle);

	public static native int jni_GetValidatingItem(long handle, int index, String[] datasetNames);

	public static native boolean jni_RemoveRelationItem(long handle, int index);

	public static native boolean jni_RemoveValidatingItemAt(long handle, int index);

	public static native void jni_SetPrecisionOrder(long handle, int index, int value);

	public static native void jni_SetTolerance(long handle, double tolerance);

	public static native void jni_SetValidatingItem(long handle, int arg0, long arg1, long arg2, int arg3);

	public static native void jni_SetValidatingItem(long handle, int arg0, long arg1, long arg2, Object arg3);
}
