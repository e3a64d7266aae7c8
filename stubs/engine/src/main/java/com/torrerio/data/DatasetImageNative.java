package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetImageNative {
	private DatasetImageNative() {
	}

	public static native boolean jni_BuildPyramid(long handle, long arg0);

	public static native boolean jni_BuildStatistics(long handle, int[] arg0, long[] arg1);

	public static native boolean jni_CalculateExtremumByIndex(long handle, int arg0);

	public static native boolean jni_CalculateExtremum(long handle);

	public static native int jni_GetBandCount(long handle);

	public static native int jni_GetBlockSize(long handle);

	public static native long jni_GetClipRegion(long handle);

	public static native long jni_GetColorTable(long handle, int arg0);

	public static native boolean jni_GetHasPyramid(long handle);

	public static native int jni_GetHeight(long handle);

	public static native double jni_GetMaxValue(long handle, int arg0);

	public static native double jni_GetMinValue(long handle, int arg0);

	public static native double jni_GetNoData(long handle, int arg0);

	public static native int jni_GetPixelFormat(long handle, int arg0);

	public static native void jni_GetRasterStatisticsResult(long handle, int[] arg0, long[] arg1);

	public static native double jni_GetValue(long handle, int arg0, int arg1, int arg2);

	public static native int jni_GetWidth(long handle);

	public static native void jni_ImageToXY(long handle, int arg0, int arg1, double[] arg2);

	public static native boolean jni_IsMultiBand(long handle);

	public static native long jni_NewSelfEventHandle(DatasetImage arg0);

	public static native boolean jni_RemovePyramid(long handle);

	public static native void jni_SetBounds(long handle, double arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetClipRegion(long handle, int arg0);

	public static native void jni_SetClipRegion(long handle, long arg0);

	public static native void jni_SetNoData(long handle, double arg0, int arg1);

	public static native double jni_SetValue(long handle, int arg0, int arg1, double arg2, int arg3);

	public static native boolean jni_Update(long handle, long arg0);

	public static native void jni_XYToImage(long handle, double arg0, double arg1, int[] arg2);

	public static native int jni_addBandIndexs(long handle, long arg0, int[] arg1);

	public static native int jni_addBand(long handle, long arg0);

	public static native boolean jni_deleteBands(long handle, int arg0, int arg1);

	public static native boolean jni_deleteBand(long handle, int arg0);

	public static native String jni_getItem(long handle, int arg0);

	public static native int jni_indexOf(long handle, String arg0);

	public static native boolean jni_isContain(long handle, String arg0);

	public static native void jni_setItem(long handle, int arg0, String arg1);
}
