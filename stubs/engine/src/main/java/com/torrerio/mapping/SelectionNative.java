package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SelectionNative {
	private SelectionNative() {
	}

	public static native int jni_AddRange(long handle, int[] geometryIDs);

	public static native int jni_Add(long handle, int geometryID);

	public static native void jni_Clear(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromRecordset(long handle, long recordsetHandle);

	public static native int jni_GetCount(long handle);

	public static native long jni_GetDataset(long handle);

	public static native int jni_GetItem(long handle, int index);

	public static native boolean jni_GetStyleOptions(long handle, int arg0);

	public static native long jni_GetStyle(long handle);

	public static native int jni_IndexOf(long handle, int geometryID);

	public static native boolean jni_IsUseDefaultStyle(long handle);

	public static native long jni_New();

	public static native int jni_RemoveRange(long handle, int index, int count);

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_SetDataset(long handle, long datasetHandle);

	public static native void jni_SetStyleOptions(long handle, int arg0, boolean isEnable);

	public static native void jni_SetStyle(long handle, long arg0);

	public static native void jni_SetUseDefaultStyle(long handle, boolean value);

	public static native long jni_ToRecordset(long handle, boolean arg0);
}
