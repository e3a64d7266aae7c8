package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoRoundRectangleNative {
	private GeoRoundRectangleNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native long jni_New1(double arg0, double arg1, double arg2, double arg3, double arg4, double arg5, double arg6);

	public static native long jni_New2(double arg0, double arg1, double arg2, double arg3, double arg4, double arg5, double arg6);

	public static native long jni_New3(long arg0, double arg1, double arg2);

	public static native long jni_New();

	public static native long jni_convertToLine(long arg0, int arg1);

	public static native long jni_convertToRegion(long arg0, int arg1);

	public static native double jni_getAngle(long arg0);

	public static native double jni_getArea(long arg0);

	public static native void jni_getCenter(long arg0, double[] arg1);

	public static native double jni_getHeight(long arg0);

	public static native double jni_getPerimeter(long arg0);

	public static native double jni_getRadiusX(long arg0);

	public static native double jni_getRadiusY(long arg0);

	public static native double jni_getWidth(long arg0);

	public static native void jni_setAngle(long arg0, double arg1);

	public static native void jni_setCenter(long arg0, double arg1, double arg2);

	public static native void jni_setHeight(long arg0, double arg1);

	public static native void jni_setRadiusX(long arg0, double arg1);

	public static native void jni_setRadiusY(long arg0, double arg1);

	public static native void jni_setWidth(long arg0, double arg1);
}
