package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ChartQueryNative {
	private ChartQueryNative() {
	}

	public static native ChartQueryResult[] jni_Query(com.torrerio.data.DatasetGroup[] datasetGroups, com.torrerio.data.Rectangle2D bounds, ChartQueryParameter[] parameters, com.torrerio.data.CursorType cursorType);

	public static native ChartQueryResult[] jni_Query(com.torrerio.data.DatasetGroup[] datasetGroups, ChartQueryParameter[] parameters, com.torrerio.data.CursorType cursorType);
}
