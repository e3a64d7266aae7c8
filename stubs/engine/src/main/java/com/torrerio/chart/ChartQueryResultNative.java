package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ChartQueryResultNative {
	private ChartQueryResultNative() {
	}

	public static native com.torrerio.data.Recordset[] jni_GetRecordsets(long handle);
}
