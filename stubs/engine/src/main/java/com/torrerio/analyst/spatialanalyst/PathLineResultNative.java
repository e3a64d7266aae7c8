package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PathLineResultNative {
	private PathLineResultNative() {
	}

	public static native double jni_GetCost(long handle);

	public static native com.torrerio.data.GeoLine jni_GetPathLine(long handle);
}
