package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetGridNative {
	private DatasetGridNative() {
	}

	public static native long jni_GetColorTable(long arg0);

	public static native boolean jni_UpdatePyramid(long arg0, double arg1, double arg2, double arg3, double arg4);

	public static native void jni_BuildPyramid(long arg0);

	public static native Object jni_GetBlockSizeOption(long arg0);

	public static native Object jni_GetClipRegion(long arg0);

	public static native boolean jni_GetHasPyramid(long arg0);

	public static native int jni_GetHeight(long arg0);

	public static native double jni_GetMaxValue(long arg0);

	public static native double jni_GetMinValue(long arg0);

	public static native com.torrerio.data.NetCDFVarInfo jni_GetNetCDFVarInfo(long arg0);

	public static native double jni_GetNoValue(long arg0);

	public static native com.torrerio.data.PixelFormat jni_GetPixelFormat(long arg0);

	public static native int jni_GetWidth(long arg0);

	public static native long jni_New(long arg0, Object arg1);
}
