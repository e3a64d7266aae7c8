package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MapCacheFileNative {
	private MapCacheFileNative() {
	}

	public static native boolean jni_CheckTileBoundsValid(long arg0, double arg1, double arg2, double arg3, double arg4, double arg5);

	public static native boolean jni_Clear(long arg0, double arg1, double arg2, double arg3, double arg4, double[] arg5);

	public static native boolean jni_Clear(long arg0, double[] arg1, long arg2);

	public static native boolean jni_Clear(long arg0, long arg1);

	public static native boolean jni_ConvertSingleCompactFile(long arg0, String arg1, String arg2);

	public static native boolean jni_Convert(long arg0, int arg1, String arg2, String arg3);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_Extract(long arg0, double[] arg1, long arg2, int arg3, String arg4);

	public static native boolean jni_Extract(long arg0, long arg1, String arg2);

	public static native void jni_GetBounds(long arg0, double[] arg1);

	public static native String jni_GetCacheName(long arg0);

	public static native long jni_GetClipRegion(long arg0);

	public static native double jni_GetDPI(long arg0);

	public static native int jni_GetDefaultColor(long arg0);

	public static native String jni_GetHashCode(long arg0);

	public static native int jni_GetImageCompress(long arg0);

	public static native int jni_GetImageSize(long arg0);

	public static native int jni_GetImageType(long arg0);

	public static native void jni_GetIndexBounds(long arg0, double[] arg1);

	public static native void jni_GetOutputScaleCaptions(long arg0, double[] arg1, String[] arg2);

	public static native int jni_GetOutputScalesCount(long arg0);

	public static native long jni_GetPrjCoordSys(long arg0);

	public static native double[] jni_GetScales(long arg0);

	public static native int jni_GetStorageType(long arg0);

	public static native int jni_GetTileFormat(long arg0);

	public static native int jni_GetTileSize(long arg0);

	public static native long jni_GetTiles(long arg0, double arg1, double arg2, double arg3, double arg4, double arg5, String arg6, String arg7);

	public static native int jni_GetTilingMode(long arg0);

	public static native long jni_GetValidRegion(long arg0, double arg1, double arg2, double arg3, double arg4, double arg5);

	public static native int jni_GetVersion(long arg0);

	public static native boolean jni_HitTest(long arg0, double arg1, double arg2, double arg3);

	public static native boolean jni_IsFillMargin(long arg0);

	public static native boolean jni_IsTransparent(long arg0);

	public static native boolean jni_Merge(long arg0, String arg1, String arg2);

	public static native long jni_New();

	public static native boolean jni_Open(long arg0, String arg1, String arg2);

	public static native boolean jni_Reload(long arg0);

	public static native boolean jni_SaveAsSCI3D(long arg0);

	public static native void jni_SetMap(long arg0, long arg1);
}
