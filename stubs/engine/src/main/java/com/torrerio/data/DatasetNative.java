package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetNative {
	private DatasetNative() {
	}

	public static native long jni_NewSelfEventHandle(com.torrerio.data.Dataset arg0);

	public static native boolean jni_AddFilesWithReport(long arg0, String[] arg1, String arg2, Object arg3, StringBuilder arg4);

	public static native void jni_Append(long arg0, com.torrerio.data.DatasetMosaic arg1, String arg2, boolean arg3);

	public static native void jni_ClearSelfEventHandle(long arg0);

	public static native void jni_Close(long arg0);

	public static native com.torrerio.data.Dataset jni_CreateInstance(long arg0, com.torrerio.data.DatasetType arg1, com.torrerio.data.Datasource arg2);

	public static native byte[] jni_CreateThumbnail(long arg0, String arg1, int arg2, int arg3);

	public static native com.torrerio.data.Rectangle2D jni_GetBounds(long arg0);

	public static native com.torrerio.data.Datasource jni_GetDatasource(long arg0);

	public static native String jni_GetDescription(long arg0);

	public static native com.torrerio.data.EncodeType jni_GetEncodeType(long arg0);

	public static native boolean jni_GetIsVector(com.torrerio.data.Dataset arg0);

	public static native String jni_GetName(long arg0);

	public static native com.torrerio.data.PrjCoordSys jni_GetPrjCoordSys(long arg0);

	public static native String jni_GetSchema(long arg0);

	public static native String jni_GetTableName(long arg0);

	public static native com.torrerio.data.DatasetType jni_GetType(long arg0);

	public static native boolean jni_IsOpen(long arg0);

	public static native boolean jni_IsReadOnly(long arg0);

	public static native com.torrerio.data.InternalInvalidState jni_IsValidDatasetName(String arg0);

	public static native boolean jni_IsVector(com.torrerio.data.Dataset arg0);

	public static native void jni_Open(long arg0);

	public static native com.torrerio.data.Recordset jni_Query(long arg0, com.torrerio.data.QueryParameter arg1);

	public static native com.torrerio.data.Recordset jni_Query(long arg0, com.torrerio.data.Rectangle2D arg1, String arg2, com.torrerio.data.CursorType arg3);

	public static native void jni_Refresh(long arg0);

	public static native void jni_SetPrjCoordSys(long arg0, com.torrerio.data.PrjCoordSys arg1);
}
