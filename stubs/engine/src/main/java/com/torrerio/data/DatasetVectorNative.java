package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetVectorNative {
	private DatasetVectorNative() {
	}

	public static native boolean jni_Append(long arg0, com.torrerio.data.Recordset arg1);

	public static native void jni_ComputeBounds(long arg0);

	public static native com.torrerio.data.DatasetVector jni_CreateInstance(long arg0, Object arg1);

	public static native com.torrerio.data.DatasetVector jni_CreateInstance(long arg0, com.torrerio.data.Datasource arg1);

	public static native boolean jni_DeleteRecords(long arg0, int[] arg1);

	public static native String jni_GetAvailableFieldName(long arg0, String arg1);

	public static native Object jni_GetCharset(long arg0);

	public static native com.torrerio.data.DatasetVector jni_GetChildDataset(long arg0);

	public static native int jni_GetFieldCount(long arg0);

	public static native com.torrerio.data.FieldInfos jni_GetFieldInfos(long arg0);

	public static native int jni_GetRecordCount(long arg0);

	public static native com.torrerio.data.Recordset jni_GetRecordset(long arg0, boolean arg1, com.torrerio.data.CursorType arg2);

	public static native Object jni_GetTolerance(long arg0);

	public static native boolean jni_IsAvailableFieldName(long arg0, String arg1);

	public static native boolean jni_IsFileCache(long arg0);

	public static native long jni_New(long arg0, Object arg1);

	public static native long jni_New(long arg0, com.torrerio.data.Datasource arg1);

	public static native com.torrerio.data.Recordset jni_Query(long arg0, String arg1, com.torrerio.data.CursorType arg2);

	public static native com.torrerio.data.Recordset jni_Query(long arg0, com.torrerio.data.Geometry arg1, double arg2, String arg3, com.torrerio.data.CursorType arg4);

	public static native com.torrerio.data.Recordset jni_Query(long arg0, com.torrerio.data.Geometry arg1, int arg2, String arg3, com.torrerio.data.CursorType arg4);

	public static native com.torrerio.data.Geometry jni_Query(long arg0, com.torrerio.data.Point2D arg1, double arg2, String[] arg3, java.util.ArrayList arg4);

	public static native com.torrerio.data.Geometry jni_Query(long arg0, com.torrerio.data.Point2D arg1, double arg2, String[] arg3, java.util.ArrayList arg4, String arg5);

	public static native com.torrerio.data.Recordset jni_Query(long arg0, com.torrerio.data.Rectangle2D arg1, com.torrerio.data.CursorType arg2);

	public static native com.torrerio.data.Recordset jni_Query(long arg0, int[] arg1, String arg2, com.torrerio.data.CursorType arg3);

	public static native com.torrerio.data.Recordset jni_Query(long arg0, int[] arg1, com.torrerio.data.CursorType arg2);

	public static native void jni_SetCharset(long arg0, com.torrerio.data.Charset arg1);

	public static native void jni_SetDescription(long arg0, String arg1);

	public static native void jni_SetFileCache(long arg0, boolean arg1);

	public static native double jni_Statistic(long arg0, String arg1, com.torrerio.data.StatisticMode arg2);

	public static native double jni_Statistic(long arg0, int arg1, com.torrerio.data.StatisticMode arg2);

	public static native void jni_UpdateField(long arg0, String arg1, String arg2, Object arg3);
}
