package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoMapScaleNative {
	private GeoMapScaleNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native double jni_GetHeight(long arg0);

	public static native int jni_GetLeftDivisionCount(long arg0);

	public static native int jni_GetScaleType(long arg0);

	public static native int jni_GetScaleUnit(long arg0);

	public static native double jni_GetScale(long arg0);

	public static native int jni_GetSegmentCount(long arg0);

	public static native double jni_GetSegmentLength(long arg0);

	public static native long jni_GetStyle(long arg0);

	public static native long jni_GetTextStyle(long arg0);

	public static native double jni_GetWidth(long arg0);

	public static native long jni_New2(double arg0, double arg1, double arg2, double arg3);

	public static native long jni_New();

	public static native void jni_SetLeftDivisionCount(long arg0, int arg1);

	public static native void jni_SetScaleType(long arg0, int arg1);

	public static native void jni_SetScaleUnit(long arg0, int arg1);

	public static native void jni_SetScale(long arg0, double arg1);

	public static native void jni_SetSegmentCount(long arg0, int arg1);

	public static native void jni_SetSegmentLength(long arg0, double arg1);

	public static native void jni_SetStyle(long arg0, int arg1);

	public static native void jni_SetStyle(long arg0, long arg1);

	public static native void jni_SetTextStyle(long arg0, long arg1);

	public static native void jni_getLeftBottom(long arg0, double[] arg1);

	public static native void jni_setHeight(long arg0, double arg1);
}
