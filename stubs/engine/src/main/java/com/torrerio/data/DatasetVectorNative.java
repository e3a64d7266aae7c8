package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetVectorNative {
	private DatasetVectorNative() {
	}

	public static native boolean jni_Append(long handle, Recordset arg0);

	public static native void jni_ComputeBounds(long handle);

	public static native DatasetVector jni_CreateInstance(long handle, Object arg0);

	public static native DatasetVector jni_CreateInstance(long handle, Datasource arg0);

	public static native boolean jni_DeleteRecords(long handle, int[] arg0);

	public static native String jni_GetAvailableFieldName(long handle, String name);

	public static native Charset jni_GetCharset(long handle);

	public static native DatasetVector jni_GetChildDataset(long handle);

	public static native int jni_GetFieldCount(long handle);

	public static native FieldInfos jni_GetFieldInfos(long handle);

	public static native int jni_GetRecordCount(long handle);

	public static native Recordset jni_GetRecordset(long handle, boolean arg0, CursorType arg1);

	public static native Tolerance jni_GetTolerance(long handle);

	public static native boolean jni_IsAvailableFieldName(long handle, String arg0);

	public static native boolean jni_IsFileCache(long handle);

	public static native long jni_New(long handle, Object arg0);

	public static native long jni_New(long handle, Datasource arg0);

	public static native Recordset jni_Query(long handle, String arg0, CursorType arg1);

	public static native Recordset jni_Query(long handle, Geometry arg0, double arg1, String arg2, CursorType arg3);

	public static native Recordset jni_Query(long handle, Geometry arg0, int arg1, String arg2, CursorType arg3);

	public static native Geometry jni_Query(long handle, Point2D arg0, double arg1, String[] arg2, java.util.ArrayList arg3);

	public static native Geometry jni_Query(long handle, Point2D arg0, double arg1, String[] arg2, java.util.ArrayList arg3, String arg4);

	public static native Recordset jni_Query(long handle, Rectangle2D arg0, CursorType arg1);

	public static native Recordset jni_Query(long handle, int[] arg0, String arg1, CursorType arg2);

	public static native Recordset jni_Query(long handle, int[] arg0, CursorType arg1);

	public static native void jni_SetCharset(long handle, Charset value);

	public static native void jni_SetDescription(long handle, String value);

	public static native void jni_SetFileCache(long handle, boolean value);

	public static native double jni_Statistic(long handle, String arg0, StatisticMode arg1);

	public static native double jni_Statistic(long handle, int arg0, StatisticMode arg1);

	public static native void jni_UpdateField(long handle, String arg0, String arg1, Object arg2);

	public static native int[] jni_GetIDsByGeoRelation(long handle, DatasetVector reference, SpatialRelationType relationType, boolean isBorderInside, boolean isShowProgress);

	public static native Recordset jni_Query(long handle, Geometry geometry, double bufferDistance, CursorType cursorType);

	public static native boolean jni_BuildSpatialIndex(long handle, SpatialIndexType spatialIndexType);
}
