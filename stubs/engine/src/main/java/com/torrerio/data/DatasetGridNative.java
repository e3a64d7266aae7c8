package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetGridNative {
	private DatasetGridNative() {
	}

	public static native long jni_GetColorTable(long handle);

	public static native boolean jni_UpdatePyramid(long handle, double left, double bottom, double right, double top);

	public static native boolean jni_BuildPyramid(long handle);

	public static native BlockSizeOption jni_GetBlockSizeOption(long handle);

	public static native Object jni_GetClipRegion(long handle);

	public static native boolean jni_GetHasPyramid(long handle);

	public static native int jni_GetHeight(long handle);

	public static native double jni_GetMaxValue(long handle);

	public static native double jni_GetMinValue(long handle);

	public static native NetCDFVarInfo jni_GetNetCDFVarInfo(long handle);

	public static native double jni_GetNoValue(long handle);

	public static native PixelFormat jni_GetPixelFormat(long handle);

	public static native int jni_GetWidth(long handle);

	public static native long jni_New(long handle, Object arg0);

	public static native void jni_SetColorTable(long handle, Colors value);

	public static native Point2D jni_GridToXY(long handle, java.awt.Point point);

	public static native java.awt.Point jni_XYToGrid(long handle, Point2D point);

	public static native double jni_GetValue(long handle, int column, int row);

	public static native void jni_SetNoValue(long handle, double value);
}
