package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FacilityAnalystResultNative {
	private FacilityAnalystResultNative() {
	}

	public static native double jni_GetCost(long handle);

	public static native int[] jni_GetEdges(long handle);

	public static native int[] jni_GetNodes(long handle);
}
