package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RecordsetNative {
	private RecordsetNative() {
	}

	public static native void jni_BatchBegin(long arg0);

	public static native void jni_BatchCancel(long arg0);

	public static native boolean jni_BatchUpdate(long arg0);

	public static native long jni_GetFieldInfosHandle(long arg0);

	public static native long jni_GetFieldInfos(long arg0);

	public static native int jni_GetRecordCount(long arg0);

	public static native boolean jni_AddNew(long arg0, com.torrerio.data.Geometry arg1);

	public static native boolean jni_AddNew(long arg0, com.torrerio.data.Geometry arg1, java.util.Map<String,Object> arg2);

	public static native void jni_Close(long arg0);

	public static native boolean jni_DeleteAll(long arg0);

	public static native void jni_Delete(long arg0);

	public static native void jni_Edit(long arg0);

	public static native Object jni_GetAllFeatures(long arg0);

	public static native com.torrerio.data.Rectangle2D jni_GetBounds(long arg0);

	public static native com.torrerio.data.DatasetVector jni_GetDataset(long arg0);

	public static native com.torrerio.data.Feature jni_GetFeature(long arg0);

	public static native int jni_GetFieldCount(long arg0);

	public static native Object jni_GetFieldValue(long arg0, String arg1);

	public static native Object jni_GetFieldValue(long arg0, int arg1);

	public static native com.torrerio.data.Geometry jni_GetGeometry(long arg0);

	public static native int jni_GetID(long arg0);

	public static native int jni_GetInt32(long arg0, String arg1);

	public static native long jni_GetInt64(long arg0, String arg1);

	public static native byte[] jni_GetLongBinary(long arg0, String arg1);

	public static native String jni_GetString(long arg0, String arg1);

	public static native boolean jni_IsBOF(long arg0);

	public static native boolean jni_IsClosed(long arg0);

	public static native boolean jni_IsEOF(long arg0);

	public static native boolean jni_IsEmpty(long arg0);

	public static native boolean jni_IsReadOnly(long arg0);

	public static native void jni_MoveFirst(long arg0);

	public static native void jni_MoveLast(long arg0);

	public static native void jni_MoveNext(long arg0);

	public static native void jni_MoveTo(long arg0, int arg1);

	public static native long jni_New(long arg0, com.torrerio.data.DatasetVector arg1);

	public static native void jni_SetDateTime(long arg0, String arg1, java.util.Date arg2);

	public static native void jni_SetFieldValueNull(long arg0, String arg1);

	public static native boolean jni_SetFieldValue(long arg0, String arg1, Boolean arg2);

	public static native void jni_SetFieldValue(long arg0, String arg1, Object arg2);

	public static native boolean jni_SetFieldValue(long arg0, String arg1, String arg2);

	public static native void jni_SetFieldValue(long arg0, String arg1, byte[] arg2);

	public static native void jni_SetFieldValue(long arg0, String arg1, int arg2);

	public static native boolean jni_SetFieldValue(long arg0, String arg1, java.util.Date arg2);

	public static native boolean jni_SetGeometry(long arg0, com.torrerio.data.GeoText arg1);

	public static native boolean jni_SetGeometry(long arg0, com.torrerio.data.Geometry arg1);

	public static native void jni_SetInt32(long arg0, String arg1, int arg2);

	public static native void jni_SetInt64(long arg0, String arg1, long arg2);

	public static native boolean jni_SetLongBinary(long arg0, String arg1, byte[] arg2);

	public static native void jni_SetString(long arg0, String arg1, String arg2);

	public static native boolean jni_Update(long arg0);
}
