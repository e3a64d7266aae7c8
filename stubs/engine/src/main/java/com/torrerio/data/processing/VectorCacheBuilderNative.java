package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorCacheBuilderNative {
	private VectorCacheBuilderNative() {
	}

	public static native Boolean jni_AddTileInfoToConfigFile(long handle, double arg0, int arg1, int arg2);

	public static native boolean jni_BuildTexture(long handle, String arg0, int arg1);

	public static native boolean jni_BuildWithPassword(long handle, long arg0, String arg1);

	public static native boolean jni_BuildWithoutConfigFile(long handle, long arg0, String arg1);

	public static native boolean jni_Build(long handle, long arg0);

	public static native String jni_ComputeFileName(long handle);

	public static native boolean jni_ComputeLevel(long handle);

	public static native void jni_DeleteSelfEventHandle(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromFile(long handle, String arg0);

	public static native void jni_GetBounds(long handle, double[] arg0);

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

	public static native long jni_GetTiles(long handle, double arg0, double arg1, double arg2, double arg3, double arg4, int arg5);

	public static native int jni_GetUpdateSize(long handle);

	public static native int jni_GetVectorCacheTileType(long handle);

	public static native int jni_GetVectorSplitType(long handle);

	public static native Boolean jni_IsTileExistsInConfigFile(long handle, double arg0, int arg1, int arg2);

	public static native long jni_NewSelfEventHandle(VectorCacheBuilder arg0);

	public static native long jni_New();

	public static native long jni_New(long handle, long arg0, String arg1, String arg2);

	public static native void jni_SetBounds(long handle, double[] arg0);

	public static native void jni_SetCacheName(long handle, String arg0);

	public static native void jni_SetCompressedTextureType(long handle, int arg0);

	public static native void jni_SetEncodeType(long handle, int arg0);

	public static native void jni_SetFieldNames(long handle, String arg0);

	public static native void jni_SetFieldNames(long handle, Object arg0);

	public static native void jni_SetLevel(long handle, int arg0);

	public static native void jni_SetOutputFolder(long handle, String arg0);

	public static native void jni_SetScale(long handle, double arg0);

	public static native void jni_SetStorageType(long handle, int arg0);

	public static native void jni_SetTileWidth(long handle, double arg0);

	public static native void jni_SetUpdateSize(long handle, int arg0);

	public static native void jni_SetVectorCacheTileType(long handle, int arg0);

	public static native void jni_SetVectorSplitType(long handle, int arg0);

	public static native boolean jni_ToFile(long handle, String arg0);

	public static native void jni_setDataset(long handle, long arg0);

	public static native void jni_setRecordset(long handle, long arg0);
}
