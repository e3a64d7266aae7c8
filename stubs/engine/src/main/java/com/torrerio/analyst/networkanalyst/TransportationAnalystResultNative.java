package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransportationAnalystResultNative {
	private TransportationAnalystResultNative() {
	}

	public static native int[][] jni_GetEdges(long arg0);

	public static native int[][] jni_GetNodes(long arg0);

	public static native com.torrerio.analyst.networkanalyst.PathGuide[] jni_GetPathGuides(long arg0);

	public static native com.torrerio.data.GeoLineM[] jni_GetRoutes(long arg0);

	public static native int[][] jni_GetStopIndexes(long arg0);

	public static native double[][] jni_GetStopWeights(long arg0);

	public static native double[] jni_GetWeights(long arg0);
}
