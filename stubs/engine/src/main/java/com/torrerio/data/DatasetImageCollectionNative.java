package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetImageCollectionNative {
	private DatasetImageCollectionNative() {
	}

	public static native boolean jni_Add1(long handle, String name, String aliasName, boolean isTop);

	public static native boolean jni_Add2(long handle, String[] aliasNames, String[] names);

	public static native boolean jni_Add(long handle, String name, String aliasName);

	public static native boolean jni_Append(long handle, long arg0);

	public static native boolean jni_BuildPyramid(long handle, long selfEventHandle);

	public static native boolean jni_ChangeOrder(long handle, String aliasName, int index);

	public static native void jni_DeleteSelfEventHandle(long handle);

	public static native String[] jni_GetAliasNames(long handle);

	public static native String jni_GetAliasName(long handle, int index);

	public static native long jni_GetAttributeDataset(long handle);

	public static native String jni_GetAvailableAliasName(long handle, long arg0, String name);

	public static native int jni_GetBandCount(long handle);

	public static native long jni_GetClipRegion(long handle);

	public static native long jni_GetColorTable(long handle);

	public static native int jni_GetCount(long handle);

	public static native boolean jni_GetHasPyramid(long handle);

	public static native double jni_GetNoData(long handle, int index);

	public static native int jni_GetPixelFormat(long handle);

	public static native int jni_GetSubDatasetOrder(long handle, String aliasName);

	public static native long jni_GetSubDataset(long handle, String aliasName);

	public static native boolean jni_Insert(long handle, String name, String aliasName, int index);

	public static native boolean jni_IsAvailableAliasName(long handle, long arg0, String name);

	public static native long jni_NewSelfEventHandle(DatasetImageCollection arg0);

	public static native boolean jni_Remove1(long handle, int index);

	public static native boolean jni_RemoveAll(long handle);

	public static native boolean jni_RemovePyramid(long handle);

	public static native boolean jni_Remove(long handle, String aliasName);

	public static native boolean jni_Rename(long handle, String aliasName, String newAliasName);

	public static native void jni_SetClipRegion(long handle, long arg0);

	public static native void jni_SetColorTable(long handle, long arg0);

	public static native void jni_SetNoData(long handle, double value, int index);

	public static native boolean jni_Synchronize(long handle);

	public static native boolean jni_UpdatePyramid(long handle, double left, double bottom, double right, double top);
}
