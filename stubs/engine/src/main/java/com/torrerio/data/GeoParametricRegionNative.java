package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoParametricRegionNative {
	private GeoParametricRegionNative() {
	}

	public static native void jni_AllGeometrys(long arg0, long[] arg1);

	public static native void jni_Clear(long arg0);

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native long jni_New();

	public static native boolean jni_add(long arg0, long arg1);

	public static native double jni_getArea(long arg0);

	public static native int jni_getCount(long arg0);

	public static native double jni_getPerimeter(long arg0);

	public static native boolean jni_set(long arg0, int arg1, long arg2);
}
