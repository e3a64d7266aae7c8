package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BurstAnalyseResultNative {
	private BurstAnalyseResultNative() {
	}

	public static native int[] jni_GetCriticalNodes(long handle);

	public static native int[] jni_GetEdges(long handle);

	public static native int[] jni_GetNormalNodes(long handle);
}
