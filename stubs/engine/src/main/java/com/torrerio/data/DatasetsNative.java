package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetsNative {
	private DatasetsNative() {
	}

	public static native void jni_Add(Datasets arg0, DatasetImage arg1);

	public static native void jni_Add(Datasets arg0, DatasetVector arg1);

	public static native void jni_Add(long handle, Dataset arg0);

	public static native boolean jni_Contains(long handle, String arg0);

	public static native DatasetMosaic jni_CreateDatasetMosaic(long handle, String arg0, PrjCoordSys arg1);

	public static native DatasetVector jni_CreateFromTemplate(long handle, String targetName, DatasetVector arg1);

	public static native DatasetVector jni_Create(long handle, DatasetVectorInfo arg0);

	public static native boolean jni_Delete(long handle, String arg0);

	public static native String jni_GetAvailableDatasetName(long handle, String arg0);

	public static native int jni_GetCount(long handle);

	public static native Dataset jni_GetDatasetByTableName(long handle, String tableName);

	public static native Dataset jni_Get(long handle, String arg0);

	public static native Dataset jni_Get(long handle, int arg0);

	public static native boolean jni_IsAvailableDatasetName(long handle, String arg0);

	public static native void jni_Refresh(long handle);

	public static native boolean jni_Rename(long handle, String arg0, String arg1);
}
