package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetImageCollectionNative {
	private DatasetImageCollectionNative() {
	}

	public static native boolean jni_Add1(long arg0, String arg1, String arg2, boolean arg3);

	public static native boolean jni_Add2(long arg0, String[] arg1, String[] arg2);

	public static native boolean jni_Add(long arg0, String arg1, String arg2);

	public static native boolean jni_Append(long arg0, long arg1);

	public static native boolean jni_BuildPyramid(long arg0, long arg1);

	public static native boolean jni_ChangeOrder(long arg0, String arg1, int arg2);

	public static native void jni_DeleteSelfEventHandle(long arg0);

	public static native String[] jni_GetAliasNames(long arg0);

	public static native String jni_GetAliasName(long arg0, int arg1);

	public static native long jni_GetAttributeDataset(long arg0);

	public static native String jni_GetAvailableAliasName(long arg0, long arg1, String arg2);

	public static native int jni_GetBandCount(long arg0);

	public static native long jni_GetClipRegion(long arg0);

	public static native long jni_GetColorTable(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native boolean jni_GetHasPyramid(long arg0);

	public static native double jni_GetNoData(long arg0, int arg1);

	public static native int jni_GetPixelFormat(long arg0);

	public static native int jni_GetSubDatasetOrder(long arg0, String arg1);

	public static native long jni_GetSubDataset(long arg0, String arg1);

	public static native boolean jni_Insert(long arg0, String arg1, String arg2, int arg3);

	public static native boolean jni_IsAvailableAliasName(long arg0, long arg1, String arg2);

	public static native long jni_NewSelfEventHandle(com.torrerio.data.DatasetImageCollection arg0);

	public static native boolean jni_Remove1(long arg0, int arg1);

	public static native boolean jni_RemoveAll(long arg0);

	public static native boolean jni_RemovePyramid(long arg0);

	public static native boolean jni_Remove(long arg0, String arg1);

	public static native boolean jni_Rename(long arg0, String arg1, String arg2);

	public static native void jni_SetClipRegion(long arg0, long arg1);

	public static native void jni_SetColorTable(long arg0, long arg1);

	public static native void jni_SetNoData(long arg0, double arg1, int arg2);

	public static native boolean jni_Synchronize(long arg0);

	public static native boolean jni_UpdatePyramid(long arg0, double arg1, double arg2, double arg3, double arg4);
}
