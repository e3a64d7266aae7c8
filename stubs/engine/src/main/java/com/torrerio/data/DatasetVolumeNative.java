package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetVolumeNative {
	private DatasetVolumeNative() {
	}

	public static native boolean jni_Append(long arg0, int arg1, long arg2, int arg3);

	public static native boolean jni_BuildPyramid(long arg0, long arg1);

	public static native boolean jni_BuildStatistics(long arg0, int[] arg1, long[] arg2);

	public static native boolean jni_CalculateExtremumByIndex(long arg0, int arg1);

	public static native boolean jni_CalculateExtremum(long arg0);

	public static native int jni_GetBlockSize(long arg0);

	public static native long jni_GetClipRegion(long arg0);

	public static native boolean jni_GetHasPyramid(long arg0);

	public static native int jni_GetHeight(long arg0);

	public static native double jni_GetMaxValue1(long arg0, int arg1);

	public static native double jni_GetMaxValue2(long arg0);

	public static native double jni_GetMinValue1(long arg0, int arg1);

	public static native double jni_GetMinValue2(long arg0);

	public static native double jni_GetNoData(long arg0, int arg1);

	public static native int jni_GetPixelFormat(long arg0, int arg1);

	public static native void jni_GetRasterStatisticsResult(long arg0, int[] arg1, long[] arg2);

	public static native double jni_GetSliceAltitude(long arg0, int arg1);

	public static native int jni_GetSliceCount(long arg0);

	public static native double jni_GetValue(long arg0, int arg1, int arg2, int arg3);

	public static native int jni_GetWidth(long arg0);

	public static native boolean jni_IsMultiBand(long arg0);

	public static native long jni_NewSelfEventHandle(com.torrerio.data.DatasetVolume arg0);

	public static native boolean jni_RemovePyramid(long arg0);

	public static native boolean jni_SetBounds(long arg0, double arg1, double arg2, double arg3, double arg4);

	public static native void jni_SetClipRegion(long arg0, int arg1);

	public static native void jni_SetClipRegion(long arg0, long arg1);

	public static native void jni_SetColorTable(long arg0, long arg1);

	public static native void jni_SetNoData(long arg0, double arg1, int arg2);

	public static native boolean jni_SetSliceAltitude(long arg0, double arg1, int arg2);

	public static native double jni_SetValue(long arg0, int arg1, int arg2, double arg3, int arg4);

	public static native void jni_addSlice(long arg0, String arg1, int arg2);

	public static native boolean jni_deleteSlices(long arg0, int arg1, int arg2);

	public static native boolean jni_deleteSlice(long arg0, int arg1);

	public static native String jni_getItem(long arg0, int arg1);

	public static native int jni_indexOf(long arg0, String arg1);

	public static native boolean jni_isContain(long arg0, String arg1);

	public static native void jni_setItem(long arg0, int arg1, String arg2);
}
