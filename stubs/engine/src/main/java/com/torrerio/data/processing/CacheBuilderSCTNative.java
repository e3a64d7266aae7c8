package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CacheBuilderSCTNative {
	private CacheBuilderSCTNative() {
	}

	public static native boolean jni_BuildWithPassword(long arg0, long arg1, String arg2);

	public static native boolean jni_BuildWithoutConfigFile(long arg0, long arg1);

	public static native boolean jni_BuildWithoutConfigFile(long arg0, long arg1, String arg2);

	public static native boolean jni_Build(long arg0, long arg1);

	public static native String jni_ComputeImageFileName(long arg0);

	public static native String jni_ComputeImageFileName(long arg0, int arg1);

	public static native boolean jni_ComputeLevel(long arg0);

	public static native boolean jni_ComputeOutputScales(long arg0);

	public static native void jni_DeleteSelfEventHandle(long arg0);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_FromFile(long arg0, String arg1);

	public static native int jni_GetBeginLevel(long arg0);

	public static native String jni_GetCacheName(long arg0);

	public static native long jni_GetClipRegion(long arg0);

	public static native int jni_GetCompressType(long arg0);

	public static native int jni_GetDefaultBeginLevel(long arg0);

	public static native int jni_GetDefaultEndLevel(long arg0);

	public static native double[] jni_GetDefaultOutputScales(long arg0);

	public static native int jni_GetDynamicPrjCoordSysType(long arg0);

	public static native int jni_GetEncodeType(long arg0);

	public static native int jni_GetEndLevel(long arg0);

	public static native String jni_GetOutputFolder(long arg0);

	public static native void jni_GetOutputScaleCaptions(long arg0, double[] arg1, String[] arg2);

	public static native int jni_GetOutputScalesCount(long arg0);

	public static native double[] jni_GetOutputScales(long arg0);

	public static native int jni_GetSampleSize(long arg0);

	public static native int jni_GetStorageType(long arg0);

	public static native long jni_GetTiles(long arg0, double arg1, double arg2, double arg3, double arg4, double arg5);

	public static native long jni_NewSelfEventHandle(com.torrerio.data.processing.TerrainCacheBuilder arg0);

	public static native long jni_New();

	public static native void jni_SetBeginLevel(long arg0, int arg1);

	public static native void jni_SetCacheName(long arg0, String arg1);

	public static native void jni_SetClipRegion(long arg0, long arg1);

	public static native void jni_SetCompressType(long arg0, int arg1);

	public static native void jni_SetDataset(long arg0, long arg1);

	public static native void jni_SetDynamicPrjCoordSysType(long arg0, int arg1);

	public static native void jni_SetEncodeType(long arg0, int arg1);

	public static native void jni_SetEndLevel(long arg0, int arg1);

	public static native void jni_SetOutputFolder(long arg0, String arg1);

	public static native void jni_SetOutputScaleCaptions(long arg0, double[] arg1, String[] arg2);

	public static native boolean jni_SetOutputScales(long arg0, double[] arg1);

	public static native void jni_SetSampleSize(long arg0, int arg1);

	public static native void jni_SetStorageType(long arg0, int arg1);

	public static native boolean jni_ToFile(long arg0, String arg1);
}
