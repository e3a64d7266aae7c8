package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoSpheroidNative {
	private GeoSpheroidNative() {
	}

	public static native Object jni_GetName(long arg0);
}
