package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorCacheFileNative {
	private VectorCacheFileNative() {
	}

	public static native long jni_ComputeTiles(long handle, double scale, double[] pointsX, double[] pointsY);

	public static native boolean jni_DeleteAttributeTiles(long handle, long[] tilesHandle);

	public static native boolean jni_DeleteGeometryTiles(long handle, long[] tilesHandle);

	public static native void jni_Delete(long handle);

	public static native String jni_ExtractCacheFile(long handle, double scale, int row, int col, String tileExtName, String targetFolderName);

	public static native void jni_GetBounds(long handle, double[] bounds);

	public static native long jni_GetRevisionNumber(long handle);

	public static native double[] jni_GetScales(long handle);

	public static native int jni_GetStorageType(long handle);

	public static native void jni_GetTileBounds(long handle, double scale, int row, int col, double[] bounds);

	public static native String jni_GetTileFullName(long handle, double scale, int row, int col, String tileExtName);

	public static native long jni_New();

	public static native boolean jni_OpenStream(long handle, byte[] arg0, String password);

	public static native boolean jni_Open(long handle, String cacheFileName, String password);

	public static native boolean jni_UpdateRevisionNumber(long handle, long revision);
}
