package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SpatialIndexInfoNative {
	private SpatialIndexInfoNative() {
	}

	public static native long jni_New(SpatialIndexType arg0);
}
