package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class OSGBVectorCacheBuilderNative {
	private OSGBVectorCacheBuilderNative() {
	}

	public static native boolean jni_BuildWithoutConfigFile(long handle, long selfEventHandle);

	public static native boolean jni_Build(long handle);

	public static native void jni_Delete(long handle);

	public static native long jni_GetTileInfosArray(long handle, int[] size);

	public static native void jni_GetTileInfosArray(long handle, long lHandle, String[] resName, Object[] bounds);

	public static native long jni_NewSelfEventHandle(OSGBVectorCacheBuilder arg0);

	public static native long jni_New(long handle, long lHandleDataset, long l3dHandle, String arg2, String osgbfileName);

	public static native void jni_SetBounds(long handle, double[] pParam);

	public static native void jni_SetCompressedTextureType(long handle, int arg0);

	public static native void jni_SetFileType(long handle, int arg0);

	public static native void jni_SetLayer(long handle, long arg0);

	public static native void jni_SetScene(long handle, long arg0);

	public static native void jni_SetTileSplitType(long handle, int nPyramidType);

	public static native boolean jni_ToFile(long handle, String szConfigFile);
}
