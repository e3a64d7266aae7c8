package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasourceNative {
	private DatasourceNative() {
	}

	public static native void jni_Close(long arg0);

	public static native boolean jni_Connect(long arg0);

	public static native void jni_CopyDataset(long arg0, com.torrerio.data.Dataset arg1, String arg2, com.torrerio.data.EncodeType arg3);

	public static native boolean jni_Create(long arg0, com.torrerio.data.DatasourceConnectionInfo arg1);

	public static native String jni_GetAlias(long arg0);

	public static native com.torrerio.data.DatasourceConnectionInfo jni_GetConnectionInfo(long arg0);

	public static native com.torrerio.data.Unit jni_GetCoordUnit(long arg0);

	public static native com.torrerio.data.Datasets jni_GetDatasets(long arg0);

	public static native Object jni_GetDateLastUpdated(long arg0);

	public static native String jni_GetDescription(long arg0);

	public static native com.torrerio.data.Unit jni_GetDistanceUnit(long arg0);

	public static native com.torrerio.data.EngineType jni_GetEngineType(long arg0);

	public static native com.torrerio.data.PrjCoordSys jni_GetPrjCoordSys(long arg0);

	public static native com.torrerio.data.Workspace jni_GetWorkspace(long arg0);

	public static native boolean jni_IsCanConnect(long arg0);

	public static native boolean jni_IsConnected(long arg0);

	public static native boolean jni_IsOpened(long arg0);

	public static native boolean jni_IsReadOnly(long arg0);

	public static native long jni_New(com.torrerio.data.EngineType arg0);

	public static native long jni_New(long arg0, com.torrerio.data.Workspace arg1);

	public static native boolean jni_Open(long arg0, com.torrerio.data.DatasourceConnectionInfo arg1);

	public static native void jni_Refresh(long arg0);

	public static native void jni_SetCoordUnit(long arg0, com.torrerio.data.Unit arg1);

	public static native void jni_SetDescription(long arg0, String arg1);

	public static native void jni_SetDistanceUnit(long arg0, com.torrerio.data.Unit arg1);

	public static native void jni_SetPrjCoordSys(long arg0, com.torrerio.data.PrjCoordSys arg1);

	public static native void jni_UpdateDataset(long arg0);
}
