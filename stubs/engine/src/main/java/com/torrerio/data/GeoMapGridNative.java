package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoMapGridNative {
	private GeoMapGridNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native long jni_GetBorderLineStyle(long arg0);

	public static native long jni_GetGridLineStyle(long arg0);

	public static native long jni_GetGridLineTextStyle(long arg0);

	public static native int jni_GetGridLineType(long arg0);

	public static native int jni_GetGridType(long arg0);

	public static native double jni_GetHorizontalGridDistance(long arg0);

	public static native int jni_GetHorizontalTextPositionType(long arg0);

	public static native long jni_GetMajorDivisionTicksStyle(long arg0);

	public static native double jni_GetMinorDivisionTicksCount(long arg0);

	public static native long jni_GetMinorDivisionTicksStyle(long arg0);

	public static native double jni_GetVerticalGridDistance(long arg0);

	public static native int jni_GetVerticalTextPositionType(long arg0);

	public static native boolean jni_IsMajorDivisionTicksVisible(long arg0);

	public static native boolean jni_IsMinorDivisionTicksVisible(long arg0);

	public static native long jni_New();

	public static native void jni_SetBorderLineStyle(long arg0, long arg1);

	public static native void jni_SetGridLineStyle(long arg0, long arg1);

	public static native void jni_SetGridLineTextStyle(long arg0, long arg1);

	public static native void jni_SetGridLineType(long arg0, int arg1);

	public static native void jni_SetGridType(long arg0, int arg1);

	public static native void jni_SetHorizontalGridDistance(long arg0, double arg1);

	public static native void jni_SetHorizontalTextPositionType(long arg0, int arg1);

	public static native void jni_SetMajorDivisionTicksStyle(long arg0, long arg1);

	public static native void jni_SetMajorDivisionTicksVisible(long arg0, boolean arg1);

	public static native void jni_SetMinorDivisionTicksCount(long arg0, int arg1);

	public static native void jni_SetMinorDivisionTicksStyle(long arg0, long arg1);

	public static native void jni_SetMinorDivisionTicksVisible(long arg0, boolean arg1);

	public static native void jni_SetVerticalGridDistance(long arg0, double arg1);

	public static native void jni_SetVerticalTextPositionType(long arg0, int arg1);
}
