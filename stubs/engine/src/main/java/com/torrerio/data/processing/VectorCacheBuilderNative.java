package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorCacheBuilderNative {
	private VectorCacheBuilderNative() {
	}

	public static native Boolean jni_AddTileInfoToConfigFile(long arg0, double arg1, int arg2, int arg3);

	public static native boolean jni_BuildTexture(long arg0, String arg1, int arg2);

	public static native boolean jni_BuildWithPassword(long arg0, long arg1, String arg2);

	public static native boolean jni_BuildWithoutConfigFile(long arg0, long arg1, String arg2);

	public static native boolean jni_Build(long arg0, long arg1);

	public static native String jni_ComputeFileName(long arg0);

	public static native boolean jni_ComputeLevel(long arg0);

	public static native void jni_DeleteSelfEventHandle(long arg0);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_FromFile(long arg0, String arg1);

	public static native void jni_GetBounds(long arg0, double[] arg1);

	public static native String jni_GetCacheName(long arg0);

	public static native int jni_GetCompressedTextureType(long arg0);

	public static native byte[] jni_GetConfigStream(long arg0, int arg1);

	public static native int jni_GetEncodeType(long arg0);

	public static native String jni_GetFieldNames(long arg0);

	public static native int jni_GetLevel(long arg0);

	public static native String jni_GetOutputFolder(long arg0);

	public static native double jni_GetScale(long arg0);

	public static native int jni_GetStorageType(long arg0);

	public static native double jni_GetTileWidth(long arg0);

	public static native long jni_GetTiles(long arg0, double arg1, double arg2, double arg3, double arg4, double arg5, int arg6);

	public static native int jni_GetUpdateSize(long arg0);

	public static native int jni_GetVectorCacheTileType(long arg0);

	public static native int jni_GetVectorSplitType(long arg0);

	public static native Boolean jni_IsTileExistsInConfigFile(long arg0, double arg1, int arg2, int arg3);

	public static native long jni_NewSelfEventHandle(com.torrerio.data.processing.VectorCacheBuilder arg0);

	public static native long jni_New();

	public static native long jni_New(long arg0, long arg1, String arg2, String arg3);

	public static native void jni_SetBounds(long arg0, double[] arg1);

	public static native void jni_SetCacheName(long arg0, String arg1);

	public static native void jni_SetCompressedTextureType(long arg0, int arg1);

	public static native void jni_SetEncodeType(long arg0, int arg1);

	public static native void jni_SetFieldNames(long arg0, String arg1);

	public static native void jni_SetFieldNames(long arg0, Object arg1);

	public static native void jni_SetLevel(long arg0, int arg1);

	public static native void jni_SetOutputFolder(long arg0, String arg1);

	public static native void jni_SetScale(long arg0, double arg1);

	public static native void jni_SetStorageType(long arg0, int arg1);

	public static native void jni_SetTileWidth(long arg0, double arg1);

	public static native void jni_SetUpdateSize(long arg0, int arg1);

	public static native void jni_SetVectorCacheTileType(long arg0, int arg1);

	public static native void jni_SetVectorSplitType(long arg0, int arg1);

	public static native boolean jni_ToFile(long arg0, String arg1);

	public static native void jni_setDataset(long arg0, long arg1);

	public static native void jni_setRecordset(long arg0, long arg1);
}
