package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MapCacheFileNative {
	private MapCacheFileNative() {
	}

	public static native boolean jni_CheckTileBoundsValid(long handle, double left, double top, double right, double bottom, double scale);

	public static native boolean jni_Clear(long handle, double left, double top, double right, double bottom, double[] scales);

	public static native boolean jni_Clear(long handle, double[] scales, long arg1);

	public static native boolean jni_Clear(long handle, long arg0);

	public static native boolean jni_ConvertSingleCompactFile(long handle, String fromFilePath, String saveFilePath);

	public static native boolean jni_Convert(long handle, int arg0, String tileFilePath, String pwd);

	public static native void jni_Delete(long handle);

	public static native boolean jni_Extract(long handle, double[] scales, long arg1, int arg2, String newCompactFilePath);

	public static native boolean jni_Extract(long handle, long arg0, String newCompactFilePath);

	public static native void jni_GetBounds(long handle, double[] values);

	public static native String jni_GetCacheName(long handle);

	public static native long jni_GetClipRegion(long handle);

	public static native double jni_GetDPI(long handle);

	public static native int jni_GetDefaultColor(long handle);

	public static native String jni_GetHashCode(long handle);

	public static native int jni_GetImageCompress(long handle);

	public static native int jni_GetImageSize(long handle);

	public static native int jni_GetImageType(long handle);

	public static native void jni_GetIndexBounds(long handle, double[] values);

	public static native void jni_GetOutputScaleCaptions(long handle, double[] scales, String[] scaleCaptions);

	public static native int jni_GetOutputScalesCount(long handle);

	public static native long jni_GetPrjCoordSys(long handle);

	public static native double[] jni_GetScales(long handle);

	public static native int jni_GetStorageType(long handle);

	public static native int jni_GetTileFormat(long handle);

	public static native int jni_GetTileSize(long handle);

	public static native long jni_GetTiles(long handle, double left, double top, double right, double bottom, double scale, String pwd, String hashCode);

	public static native int jni_GetTilingMode(long handle);

	public static native long jni_GetValidRegion(long handle, double left, double top, double right, double bottom, double scale);

	public static native int jni_GetVersion(long handle);

	public static native boolean jni_HitTest(long handle, double x, double y, double scale);

	public static native boolean jni_IsFillMargin(long handle);

	public static native boolean jni_IsTransparent(long handle);

	public static native boolean jni_Merge(long handle, String compactFilePath, String pwd);

	public static native long jni_New();

	public static native boolean jni_Open(long handle, String compactFilePath, String pwd);

	public static native boolean jni_Reload(long handle);

	public static native boolean jni_SaveAsSCI3D(long handle);

	public static native void jni_SetMap(long handle, long arg0);
}
