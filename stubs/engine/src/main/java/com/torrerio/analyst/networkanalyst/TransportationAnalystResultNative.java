package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransportationAnalystResultNative {
	private TransportationAnalystResultNative() {
	}

	public static native int[][] jni_GetEdges(long handle);

	public static native int[][] jni_GetNodes(long handle);

	public static native PathGuide[] jni_GetPathGuides(long handle);

	public static native com.torrerio.data.GeoLineM[] jni_GetRoutes(long handle);

	public static native int[][] jni_GetStopIndexes(long handle);

	public static native double[][] jni_GetStopWeights(long handle);

	public static native double[] jni_GetWeights(long handle);
}
