package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ComputeDistanceResultNative {
	private ComputeDistanceResultNative() {
	}

	public static native double jni_GetDistance(long handle);

	public static native int[] jni_GetReferenceGeometryIDs(long handle);

	public static native int jni_GetSourceGeometryID(long handle);
}
