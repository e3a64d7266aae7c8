package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoPictureNative {
	private GeoPictureNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native int[] jni_GetImage(long handle, int[] arg0, int arg1);

	public static native long jni_New1(String imageFile, double x, double y, double width, double height, double angle);

	public static native long jni_New2(String imageFile, double left, double right, double top, double bottom, double angle);

	public static native long jni_New3(int[] arg0, double x, double y, double width, double height, double angle, int arg6, int arg7);

	public static native long jni_New4(int[] arg0, double left, double right, double top, double bottom, double angle, int arg6, int arg7);

	public static native long jni_New();

	public static native void jni_SetImage(long handle, int[] data, int width, int height, int arg3);

	public static native double jni_getAngle(long handle);

	public static native void jni_getCenter(long handle, double[] arg0);

	public static native double jni_getHeight(long handle);

	public static native double jni_getWidth(long handle);

	public static native void jni_setAngle(long handle, double rotation);

	public static native void jni_setCenter(long handle, double x, double y);

	public static native void jni_setHeight(long handle, double height);

	public static native void jni_setWidth(long handle, double width);
}
