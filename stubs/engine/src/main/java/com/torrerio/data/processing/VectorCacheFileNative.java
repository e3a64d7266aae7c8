package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorCacheFileNative {
	private VectorCacheFileNative() {
	}

	public static native long jni_ComputeTiles(long handle, double arg0, double[] arg1, double[] arg2);

	public static native boolean jni_DeleteAttributeTiles(long handle, long[] arg0);

	public static native boolean jni_DeleteGeometryTiles(long handle, long[] arg0);

	public static native void jni_Delete(long handle);

	public static native String jni_ExtractCacheFile(long handle, double arg0, int arg1, int arg2, String arg3, String arg4);

	public static native void jni_GetBounds(long handle, double[] arg0);

	public static native long jni_GetRevisionNumber(long handle);

	public static native double[] jni_GetScales(long handle);

	public static native int jni_GetStorageType(long handle);

	public static native void jni_GetTileBounds(long handle, double arg0, int arg1, int arg2, double[] arg3);

	public static native String jni_GetTileFullName(long handle, double arg0, int arg1, int arg2, String arg3);

	public static native long jni_New();

	public static native boolean jni_OpenStream(long handle, byte[] arg0, String arg1);

	public static native boolean jni_Open(long handle, String arg0, String arg1);

	public static native boolean jni_UpdateRevisionNumber(long handle, long arg0);
}
