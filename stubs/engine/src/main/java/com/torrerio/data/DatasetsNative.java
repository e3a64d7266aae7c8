package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetsNative {
	private DatasetsNative() {
	}

	public static native void jni_Add(com.torrerio.data.Datasets arg0, com.torrerio.data.DatasetImage arg1);

	public static native void jni_Add(com.torrerio.data.Datasets arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_Add(long arg0, com.torrerio.data.Dataset arg1);

	public static native boolean jni_Contains(long arg0, String arg1);

	public static native com.torrerio.data.DatasetMosaic jni_CreateDatasetMosaic(long arg0, String arg1, com.torrerio.data.PrjCoordSys arg2);

	public static native com.torrerio.data.DatasetVector jni_CreateFromTemplate(long arg0, String arg1, com.torrerio.data.DatasetVector arg2);

	public static native com.torrerio.data.DatasetVector jni_Create(long arg0, com.torrerio.data.DatasetVectorInfo arg1);

	public static native void jni_Delete(long arg0, String arg1);

	public static native String jni_GetAvailableDatasetName(long arg0, String arg1);

	public static native int jni_GetCount(long arg0);

	public static native com.torrerio.data.Dataset jni_GetDatasetByTableName(long arg0, String arg1);

	public static native com.torrerio.data.Dataset jni_Get(long arg0, String arg1);

	public static native com.torrerio.data.Dataset jni_Get(long arg0, int arg1);

	public static native boolean jni_IsAvailableDatasetName(long arg0, String arg1);

	public static native void jni_Refresh(long arg0);

	public static native void jni_Rename(long arg0, String arg1, String arg2);
}
