package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetVolumeNative {
	private DatasetVolumeNative() {
	}

	public static native boolean jni_Append(long handle, int arg0, long arg1, int arg2);

	public static native boolean jni_BuildPyramid(long handle, long selfEventHandle);

	public static native boolean jni_BuildStatistics(long handle, int[] indexArray, long[] objHandle);

	public static native boolean jni_CalculateExtremumByIndex(long handle, int index);

	public static native boolean jni_CalculateExtremum(long handle);

	public static native int jni_GetBlockSize(long handle);

	public static native long jni_GetClipRegion(long handle);

	public static native boolean jni_GetHasPyramid(long handle);

	public static native int jni_GetHeight(long handle);

	public static native double jni_GetMaxValue1(long handle, int index);

	public static native double jni_GetMaxValue2(long handle);

	public static native double jni_GetMinValue1(long handle, int index);

	public static native double jni_GetMinValue2(long handle);

	public static native double jni_GetNoData(long handle, int index);

	public static native int jni_GetPixelFormat(long handle, int index);

	public static native void jni_GetRasterStatisticsResult(long handle, int[] indexArray, long[] objHandle);

	public static native double jni_GetSliceAltitude(long handle, int index);

	public static native int jni_GetSliceCount(long handle);

	public static native double jni_GetValue(long handle, int column, int row, int index);

	public static native int jni_GetWidth(long handle);

	public static native boolean jni_IsMultiBand(long handle);

	public static native long jni_NewSelfEventHandle(DatasetVolume arg0);

	public static native boolean jni_RemovePyramid(long handle);

	public static native boolean jni_SetBounds(long handle, double left, double bottom, double right, double top);

	public static native void jni_SetClipRegion(long handle, int arg0);

	public static native void jni_SetClipRegion(long handle, long arg0);

	public static native void jni_SetColorTable(long handle, long arg0);

	public static native void jni_SetNoData(long handle, double value, int index);

	public static native boolean jni_SetSliceAltitude(long handle, double value, int index);

	public static native double jni_SetValue(long handle, int column, int row, double value, int index);

	public static native void jni_addSlice(long handle, String bandname, int arg1);

	public static native boolean jni_deleteSlices(long handle, int startIndex, int count);

	public static native boolean jni_deleteSlice(long handle, int index);

	public static native String jni_getItem(long handle, int index);

	public static native int jni_indexOf(long handle, String bandName);

	public static native boolean jni_isContain(long handle, String value);

	public static native void jni_setItem(long handle, int index, String value);
}
