package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoMapScaleNative {
	private GeoMapScaleNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native double jni_GetHeight(long handle);

	public static native int jni_GetLeftDivisionCount(long handle);

	public static native int jni_GetScaleType(long handle);

	public static native int jni_GetScaleUnit(long handle);

	public static native double jni_GetScale(long handle);

	public static native int jni_GetSegmentCount(long handle);

	public static native double jni_GetSegmentLength(long handle);

	public static native long jni_GetStyle(long handle);

	public static native long jni_GetTextStyle(long handle);

	public static native double jni_GetWidth(long handle);

	public static native long jni_New2(double x, double y, double width, double height);

	public static native long jni_New();

	public static native void jni_SetLeftDivisionCount(long handle, int value);

	public static native void jni_SetScaleType(long handle, int intValue);

	public static native void jni_SetScaleUnit(long handle, int intValue);

	public static native void jni_SetScale(long handle, double value);

	public static native void jni_SetSegmentCount(long handle, int value);

	public static native void jni_SetSegmentLength(long handle, double value);

	public static native void jni_SetStyle(long handle, int arg0);

	public static native void jni_SetStyle(long handle, long arg0);

	public static native void jni_SetTextStyle(long handle, long arg0);

	public static native void jni_getLeftBottom(long handle, double[] arrayCoordinate);

	public static native void jni_setHeight(long handle, double value);
}
