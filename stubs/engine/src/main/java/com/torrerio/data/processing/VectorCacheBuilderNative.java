package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorCacheBuilderNative {
	private VectorCacheBuilderNative() {
	}

	public static native Boolean jni_AddTileInfoToConfigFile(long handle, double scale, int row, int col);

	public static native boolean jni_BuildTexture(long handle, String texPath, int level);

	public static native boolean jni_BuildWithPassword(long handle, long selfEventHandle, String password);

	public static native boolean jni_BuildWithoutConfigFile(long handle, long selfEventHandle, String password);

	public static native boolean jni_Build(long handle, long selfEventHandle);

	public static native String jni_ComputeFileName(long handle);

	public static native boolean jni_ComputeLevel(long handle);

	public static native void jni_DeleteSelfEventHandle(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromFile(long handle, String path);

	public static native void jni_GetBounds(long handle, double[] left);

	public static native String jni_GetCacheName(long handle);

	public static native int jni_GetCompressedTextureType(long handle);

	public static native byte[] jni_GetConfigStream(long handle, int arg0);

	public static native int jni_GetEncodeType(long handle);

	public static native String jni_GetFieldNames(long handle);

	public static native int jni_GetLevel(long handle);

	public static native String jni_GetOutputFolder(long handle);

	public static native double jni_GetScale(long handle);

	public static native int jni_GetStorageType(long handle);

	public static native double jni_GetTileWidth(long handle);

	public static native long jni_GetTiles(long handle, double left, double top, double right, double bottom, double scale, int arg5);

	public static native int jni_GetUpdateSize(long handle);

	public static native int jni_GetVectorCacheTileType(long handle);

	public static native int jni_GetVectorSplitType(long handle);

	public static native Boolean jni_IsTileExistsInConfigFile(long handle, double scale, int row, int col);

	public static native long jni_NewSelfEventHandle(VectorCacheBuilder arg0);

	public static native long jni_New();

	public static native long jni_New(long handle, long datasetHandle, String outputFolder, String cacheName);

	public static native void jni_SetBounds(long handle, double[] valueParam);

	public static native void jni_SetCacheName(long handle, String value);

	public static native void jni_SetCompressedTextureType(long handle, int arg0);

	public static native void jni_SetEncodeType(long handle, int arg0);

	public static native void jni_SetFieldNames(long handle, String arg0);

	public static native void jni_SetFieldNames(long handle, Object arg0);

	public static native void jni_SetLevel(long handle, int value);

	public static native void jni_SetOutputFolder(long handle, String value);

	public static native void jni_SetScale(long handle, double scale);

	public static native void jni_SetStorageType(long handle, int arg0);

	public static native void jni_SetTileWidth(long handle, double tileWidthValue);

	public static native void jni_SetUpdateSize(long handle, int value);

	public static native void jni_SetVectorCacheTileType(long handle, int arg0);

	public static native void jni_SetVectorSplitType(long handle, int valueType);

	public static native boolean jni_ToFile(long handle, String path);

	public static native void jni_setDataset(long handle, long datasetHandle);

	public static native void jni_setRecordset(long handle, long recordsetHandle);
}
