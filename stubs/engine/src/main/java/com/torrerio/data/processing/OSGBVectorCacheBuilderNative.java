package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class OSGBVectorCacheBuilderNative {
	private OSGBVectorCacheBuilderNative() {
	}

	public static native boolean jni_BuildWithoutConfigFile(long handle, long arg0);

	public static native boolean jni_Build(long handle);

	public static native void jni_Delete(long handle);

	public static native long jni_GetTileInfosArray(long handle, int[] arg0);

	public static native void jni_GetTileInfosArray(long handle, long arg0, String[] arg1, Object[] arg2);

	public static native long jni_NewSelfEventHandle(OSGBVectorCacheBuilder arg0);

	public static native long jni_New(long handle, long arg0, long arg1, String arg2, String arg3);

	public static native void jni_SetBounds(long handle, double[] arg0);

	public static native void jni_SetCompressedTextureType(long handle, int arg0);

	public static native void jni_SetFileType(long handle, int arg0);

	public static native void jni_SetLayer(long handle, long arg0);

	public static native void jni_SetScene(long handle, long arg0);

	public static native void jni_SetTileSplitType(long handle, int arg0);

	public static native boolean jni_ToFile(long handle, String arg0);
}
