package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoPlacemarkNative {
	private GeoPlacemarkNative() {
	}

	public static native Geometry jni_GetGeometry(long handle);

	public static native void jni_SetName(long handle, String value);
}
