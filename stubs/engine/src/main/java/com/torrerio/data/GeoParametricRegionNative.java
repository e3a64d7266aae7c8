package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoParametricRegionNative {
	private GeoParametricRegionNative() {
	}

	public static native void jni_AllGeometrys(long handle, long[] arg0);

	public static native void jni_Clear(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native long jni_New();

	public static native boolean jni_add(long handle, long arg0);

	public static native double jni_getArea(long handle);

	public static native int jni_getCount(long handle);

	public static native double jni_getPerimeter(long handle);

	public static native boolean jni_set(long handle, int index, long arg1);
}
