package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SelectionNative {
	private SelectionNative() {
	}

	public static native int jni_AddRange(long arg0, int[] arg1);

	public static native int jni_Add(long arg0, int arg1);

	public static native void jni_Clear(long arg0);

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_FromRecordset(long arg0, long arg1);

	public static native int jni_GetCount(long arg0);

	public static native long jni_GetDataset(long arg0);

	public static native int jni_GetItem(long arg0, int arg1);

	public static native boolean jni_GetStyleOptions(long arg0, int arg1);

	public static native long jni_GetStyle(long arg0);

	public static native int jni_IndexOf(long arg0, int arg1);

	public static native boolean jni_IsUseDefaultStyle(long arg0);

	public static native long jni_New();

	public static native int jni_RemoveRange(long arg0, int arg1, int arg2);

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native void jni_SetDataset(long arg0, long arg1);

	public static native void jni_SetStyleOptions(long arg0, int arg1, boolean arg2);

	public static native void jni_SetStyle(long arg0, long arg1);

	public static native void jni_SetUseDefaultStyle(long arg0, boolean arg1);

	public static native long jni_ToRecordset(long arg0, boolean arg1);
}
