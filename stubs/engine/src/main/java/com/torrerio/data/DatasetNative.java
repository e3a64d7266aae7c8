package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetNative {
	private DatasetNative() {
	}

	public static native long jni_NewSelfEventHandle(Dataset arg0);

	public static native boolean jni_AddFilesWithReport(long handle, String[] arg0, String arg1, Object arg2, StringBuilder description);

	public static native void jni_Append(long handle, DatasetMosaic arg0, String arg1, boolean arg2);

	public static native void jni_ClearSelfEventHandle(long handle);

	public static native void jni_Close(long handle);

	public static native Dataset jni_CreateInstance(long handle, DatasetType arg0, Datasource arg1);

	public static native byte[] jni_CreateThumbnail(long handle, String arg0, int arg1, int arg2);

	public static native Rectangle2D jni_GetBounds(long handle);

	public static native Datasource jni_GetDatasource(long handle);

	public static native String jni_GetDescription(long handle);

	public static native EncodeType jni_GetEncodeType(long handle);

	public static native boolean jni_GetIsVector(Dataset arg0);

	public static native String jni_GetName(long handle);

	public static native PrjCoordSys jni_GetPrjCoordSys(long handle);

	public static native String jni_GetSchema(long handle);

	public static native String jni_GetTableName(long handle);

	public static native DatasetType jni_GetType(long handle);

	public static native boolean jni_IsOpen(long handle);

	public static native boolean jni_IsReadOnly(long handle);

	public static native InternalInvalidState jni_IsValidDatasetName(String arg0);

	public static native boolean jni_IsVector(Dataset dataset);

	public static native boolean jni_Open(long handle);

	public static native Recordset jni_Query(long handle, QueryParameter arg0);

	public static native Recordset jni_Query(long handle, Rectangle2D arg0, String arg1, CursorType arg2);

	public static native void jni_Refresh(long handle);

	public static native void jni_SetPrjCoordSys(long handle, PrjCoordSys value);

	public static native void jni_SetBounds(long handle, Rectangle2D value);

	public static native void jni_SetDescription(long handle, String value);
}
