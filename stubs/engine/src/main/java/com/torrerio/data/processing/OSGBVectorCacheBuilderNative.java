package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class OSGBVectorCacheBuilderNative {
	private OSGBVectorCacheBuilderNative() {
	}

	public static native boolean jni_BuildWithoutConfigFile(long arg0, long arg1);

	public static native boolean jni_Build(long arg0);

	public static native void jni_Delete(long arg0);

	public static native long jni_GetTileInfosArray(long arg0, int[] arg1);

	public static native void jni_GetTileInfosArray(long arg0, long arg1, String[] arg2, Object[] arg3);

	public static native long jni_NewSelfEventHandle(com.torrerio.data.processing.OSGBVectorCacheBuilder arg0);

	public static native long jni_New(long arg0, long arg1, long arg2, String arg3, String arg4);

	public static native void jni_SetBounds(long arg0, double[] arg1);

	public static native void jni_SetCompressedTextureType(long arg0, int arg1);

	public static native void jni_SetFileType(long arg0, int arg1);

	public static native void jni_SetLayer(long arg0, long arg1);

	public static native void jni_SetScene(long arg0, long arg1);

	public static native void jni_SetTileSplitType(long arg0, int arg1);

	public static native boolean jni_ToFile(long arg0, String arg1);
}
