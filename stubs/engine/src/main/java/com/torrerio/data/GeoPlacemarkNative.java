package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoPlacemarkNative {
	private GeoPlacemarkNative() {
	}

	public static native com.torrerio.data.Geometry jni_GetGeometry(long arg0);

	public static native void jni_SetName(long arg0, String arg1);
}
