package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoMapGridNative {
	private GeoMapGridNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native long jni_GetBorderLineStyle(long handle);

	public static native long jni_GetGridLineStyle(long handle);

	public static native long jni_GetGridLineTextStyle(long handle);

	public static native int jni_GetGridLineType(long handle);

	public static native int jni_GetGridType(long handle);

	public static native double jni_GetHorizontalGridDistance(long handle);

	public static native int jni_GetHorizontalTextPositionType(long handle);

	public static native long jni_GetMajorDivisionTicksStyle(long handle);

	public static native double jni_GetMinorDivisionTicksCount(long handle);

	public static native long jni_GetMinorDivisionTicksStyle(long handle);

	public static native double jni_GetVerticalGridDistance(long handle);

	public static native int jni_GetVerticalTextPositionType(long handle);

	public static native boolean jni_IsMajorDivisionTicksVisible(long handle);

	public static native boolean jni_IsMinorDivisionTicksVisible(long handle);

	public static native long jni_New();

	public static native void jni_SetBorderLineStyle(long handle, long arg0);

	public static native void jni_SetGridLineStyle(long handle, long arg0);

	public static native void jni_SetGridLineTextStyle(long handle, long arg0);

	public static native void jni_SetGridLineType(long handle, int value);

	public static native void jni_SetGridType(long handle, int value);

	public static native void jni_SetHorizontalGridDistance(long handle, double value);

	public static native void jni_SetHorizontalTextPositionType(long handle, int value);

	public static native void jni_SetMajorDivisionTicksStyle(long handle, long arg0);

	public static native void jni_SetMajorDivisionTicksVisible(long handle, boolean visible);

	public static native void jni_SetMinorDivisionTicksCount(long handle, int value);

	public static native void jni_SetMinorDivisionTicksStyle(long handle, long arg0);

	public static native void jni_SetMinorDivisionTicksVisible(long handle, boolean visible);

	public static native void jni_SetVerticalGridDistance(long handle, double value);

	public static native void jni_SetVerticalTextPositionType(long handle, int value);
}
