package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RecordsetNative {
	private RecordsetNative() {
	}

	public static native void jni_BatchBegin(long handle);

	public static native void jni_BatchCancel(long handle);

	public static native boolean jni_BatchUpdate(long handle);

	public static native long jni_GetFieldInfosHandle(long handle);

	public static native long jni_GetFieldInfos(long handle);

	public static native int jni_GetRecordCount(long handle);

	public static native boolean jni_AddNew(long handle, Geometry arg0);

	public static native boolean jni_AddNew(long handle, Geometry arg0, java.util.Map<String,Object> arg1);

	public static native void jni_Close(long handle);

	public static native boolean jni_DeleteAll(long handle);

	public static native void jni_Delete(long handle);

	public static native void jni_Edit(long handle);

	public static native java.util.Map<Integer, Feature> jni_GetAllFeatures(long handle);

	public static native Rectangle2D jni_GetBounds(long handle);

	public static native DatasetVector jni_GetDataset(long handle);

	public static native Feature jni_GetFeature(long handle);

	public static native int jni_GetFieldCount(long handle);

	public static native Object jni_GetFieldValue(long handle, String arg0);

	public static native Object jni_GetFieldValue(long handle, int arg0);

	public static native Geometry jni_GetGeometry(long handle);

	public static native int jni_GetID(long handle);

	public static native int jni_GetInt32(long handle, String arg0);

	public static native long jni_GetInt64(long handle, String arg0);

	public static native byte[] jni_GetLongBinary(long handle, String arg0);

	public static native String jni_GetString(long handle, String arg0);

	public static native boolean jni_IsBOF(long handle);

	public static native boolean jni_IsClosed(long handle);

	public static native boolean jni_IsEOF(long handle);

	public static native boolean jni_IsEmpty(long handle);

	public static native boolean jni_IsReadOnly(long handle);

	public static native boolean jni_MoveFirst(long handle);

	public static native boolean jni_MoveLast(long handle);

	public static native boolean jni_MoveNext(long handle);

	public static native void jni_MoveTo(long handle, int arg0);

	public static native long jni_New(long handle, DatasetVector arg0);

	public static native void jni_SetDateTime(long handle, String arg0, java.util.Date arg1);

	public static native void jni_SetFieldValueNull(long handle, String value);

	public static native boolean jni_SetFieldValue(long handle, String arg0, Object arg1);

	public static native boolean jni_SetGeometry(long handle, GeoText arg0);

	public static native boolean jni_SetGeometry(long handle, Geometry arg0);

	public static native void jni_SetInt32(long handle, String arg0, int arg1);

	public static native void jni_SetInt64(long handle, String arg0, long arg1);

	public static native boolean jni_SetLongBinary(long handle, String arg0, byte[] bytes);

	public static native void jni_SetString(long handle, String arg0, String arg1);

	public static native boolean jni_Update(long handle);

	public static native double jni_Statistic(long handle, String field, StatisticMode mode);

	public static native void jni_BatchSetMaxRecordCount(long handle, int count);
}
