package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetTopologyNative {
	private DatasetTopologyNative() {
	}

	public static native boolean jni_AddRelationItem(long arg0, long arg1, int arg2);

	public static native int jni_AddValidatingItem(long arg0, long arg1, long arg2, int arg3);

	public static native int jni_AddValidatingItem(long arg0, long arg1, long arg2, Object arg3);

	public static native void jni_ClearRelationItem(long arg0);

	public static native void jni_ClearValidatingItem(long arg0);

	public static native String jni_GetDatasetVector(long arg0, int arg1);

	public static native long jni_GetDirtyRegion(long arg0);

	public static native long jni_GetErrorLineDataset(long arg0);

	public static native long jni_GetErrorPointDataset(long arg0);

	public static native long jni_GetErrorRegionDataset(long arg0);

	public static native int jni_GetPrecisionOrder(long arg0, int arg1);

	public static native int jni_GetRelationItemsCount(long arg0);

	public static native double jni_GetTolerance(long arg0);

	public static native int jni_GetValidatingItemCount(long arg0);

	public static native int jni_GetValidatingItem(long arg0, int arg1, String[] arg2);

	public static native boolean jni_RemoveRelationItem(long arg0, int arg1);

	public static native boolean jni_RemoveValidatingItemAt(long arg0, int arg1);

	public static native void jni_SetPrecisionOrder(long arg0, int arg1, int arg2);

	public static native void jni_SetTolerance(long arg0, double arg1);

	public static native void jni_SetValidatingItem(long arg0, int arg1, long arg2, long arg3, int arg4);

	public static native void jni_SetValidatingItem(long arg0, int arg1, long arg2, long arg3, Object arg4);
}
