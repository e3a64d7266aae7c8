package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CacheBuilderSCTNative {
	private CacheBuilderSCTNative() {
	}

	public static native boolean jni_BuildWithPassword(long handle, long selfEventHandle, String password);

	public static native boolean jni_BuildWithoutConfigFile(long handle, long selfEventHandle);

	public static native boolean jni_BuildWithoutConfigFile(long handle, long selfEventHandle, String password);

	public static native boolean jni_Build(long handle, long selfEventHandle);

	public static native String jni_ComputeImageFileName(long handle);

	public static native String jni_ComputeImageFileName(long handle, int specialLevel);

	public static native boolean jni_ComputeLevel(long handle);

	public static native boolean jni_ComputeOutputScales(long handle);

	public static native void jni_DeleteSelfEventHandle(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromFile(long handle, String fileName);

	public static native int jni_GetBeginLevel(long handle);

	public static native String jni_GetCacheName(long handle);

	public static native long jni_GetClipRegion(long handle);

	public static native int jni_GetCompressType(long handle);

	public static native int jni_GetDefaultBeginLevel(long handle);

	public static native int jni_GetDefaultEndLevel(long handle);

	public static native double[] jni_GetDefaultOutputScales(long handle);

	public static native int jni_GetDynamicPrjCoordSysType(long handle);

	public static native int jni_GetEncodeType(long handle);

	public static native int jni_GetEndLevel(long handle);

	public static native String jni_GetOutputFolder(long handle);

	public static native void jni_GetOutputScaleCaptions(long handle, double[] scales, String[] captions);

	public static native int jni_GetOutputScalesCount(long handle);

	public static native double[] jni_GetOutputScales(long handle);

	public static native int jni_GetSampleSize(long handle);

	public static native int jni_GetStorageType(long handle);

	public static native long jni_GetTiles(long handle, double left, double top, double right, double bottom, double scale);

	public static native long jni_NewSelfEventHandle(TerrainCacheBuilder arg0);

	public static native long jni_New();

	public static native void jni_SetBeginLevel(long handle, int value);

	public static native void jni_SetCacheName(long handle, String value);

	public static native void jni_SetClipRegion(long handle, long arg0);

	public static native void jni_SetCompressType(long handle, int arg0);

	public static native void jni_SetDataset(long handle, long datasetHandle);

	public static native void jni_SetDynamicPrjCoordSysType(long handle, int prjTypeValue);

	public static native void jni_SetEncodeType(long handle, int arg0);

	public static native void jni_SetEndLevel(long handle, int value);

	public static native void jni_SetOutputFolder(long handle, String value);

	public static native void jni_SetOutputScaleCaptions(long handle, double[] scales, String[] captions);

	public static native boolean jni_SetOutputScales(long handle, double[] values);

	public static native void jni_SetSampleSize(long handle, int value);

	public static native void jni_SetStorageType(long handle, int arg0);

	public static native boolean jni_ToFile(long handle, String fileName);
}
