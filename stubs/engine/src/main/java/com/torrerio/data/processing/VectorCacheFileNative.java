package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorCacheFileNative {
	private VectorCacheFileNative() {
	}

	public static native long jni_ComputeTiles(long arg0, double arg1, double[] arg2, double[] arg3);

	public static native boolean jni_DeleteAttributeTiles(long arg0, long[] arg1);

	public static native boolean jni_DeleteGeometryTiles(long arg0, long[] arg1);

	public static native void jni_Delete(long arg0);

	public static native String jni_ExtractCacheFile(long arg0, double arg1, int arg2, int arg3, String arg4, String arg5);

	public static native void jni_GetBounds(long arg0, double[] arg1);

	public static native long jni_GetRevisionNumber(long arg0);

	public static native double[] jni_GetScales(long arg0);

	public static native int jni_GetStorageType(long arg0);

	public static native void jni_GetTileBounds(long arg0, double arg1, int arg2, int arg3, double[] arg4);

	public static native String jni_GetTileFullName(long arg0, double arg1, int arg2, int arg3, String arg4);

	public static native long jni_New();

	public static native boolean jni_OpenStream(long arg0, byte[] arg1, String arg2);

	public static native boolean jni_Open(long arg0, String arg1, String arg2);

	public static native boolean jni_UpdateRevisionNumber(long arg0, long arg1);
}
