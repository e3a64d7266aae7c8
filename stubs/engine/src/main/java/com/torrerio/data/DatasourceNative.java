package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasourceNative {
	private DatasourceNative() {
	}

	public static native void jni_Close(long handle);

	public static native boolean jni_Connect(long handle);

	public static native Dataset jni_CopyDataset(long handle, Dataset arg0, String arg1, EncodeType arg2);

	public static native boolean jni_Create(long handle, DatasourceConnectionInfo arg0);

	public static native String jni_GetAlias(long handle);

	public static native DatasourceConnectionInfo jni_GetConnectionInfo(long handle);

	public static native Unit jni_GetCoordUnit(long handle);

	public static native Datasets jni_GetDatasets(long handle);

	public static native String jni_GetDateLastUpdated(long handle);

	public static native String jni_GetDescription(long handle);

	public static native Unit jni_GetDistanceUnit(long handle);

	public static native EngineType jni_GetEngineType(long handle);

	public static native PrjCoordSys jni_GetPrjCoordSys(long handle);

	public static native Workspace jni_GetWorkspace(long handle);

	public static native boolean jni_IsCanConnect(long handle);

	public static native boolean jni_IsConnected(long handle);

	public static native boolean jni_IsOpened(long handle);

	public static native boolean jni_IsReadOnly(long handle);

	public static native long jni_New(EngineType arg0);

	public static native long jni_New(long handle, Workspace arg0);

	public static native boolean jni_Open(long handle, DatasourceConnectionInfo arg0);

	public static native void jni_Refresh(long handle);

	public static native void jni_SetCoordUnit(long handle, Unit value);

	public static native void jni_SetDescription(long handle, String value);

	public static native void jni_SetDistanceUnit(long handle, Unit value);

	public static native void jni_SetPrjCoordSys(long handle, PrjCoordSys value);

	public static native void jni_UpdateDataset(long handle);

	public static native long jni_GetDomainManager(long handle);
}
