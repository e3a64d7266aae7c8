package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoRoundRectangleNative {
	private GeoRoundRectangleNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native long jni_New1(double x, double y, double width, double height, double angle, double radiusX, double radiusY);

	public static native long jni_New2(double left, double right, double top, double bottom, double rotation, double radiusX, double radiusY);

	public static native long jni_New3(long handle, double radiusX, double radiusY);

	public static native long jni_New();

	public static native long jni_convertToLine(long handle, int segmentCountOfRoundConner);

	public static native long jni_convertToRegion(long handle, int segmentCountOfRoundConner);

	public static native double jni_getAngle(long handle);

	public static native double jni_getArea(long handle);

	public static native void jni_getCenter(long handle, double[] value);

	public static native double jni_getHeight(long handle);

	public static native double jni_getPerimeter(long handle);

	public static native double jni_getRadiusX(long handle);

	public static native double jni_getRadiusY(long handle);

	public static native double jni_getWidth(long handle);

	public static native void jni_setAngle(long handle, double value);

	public static native void jni_setCenter(long handle, double x, double y);

	public static native void jni_setHeight(long handle, double value);

	public static native void jni_setRadiusX(long handle, double value);

	public static native void jni_setRadiusY(long handle, double value);

	public static native void jni_setWidth(long handle, double value);
}
