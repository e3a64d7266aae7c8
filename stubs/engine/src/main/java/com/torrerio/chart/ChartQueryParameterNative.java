package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ChartQueryParameterNative {
	private ChartQueryParameterNative() {
	}

	public static native void jni_SetAttributeFilter(long arg0, String arg1);

	public static native void jni_SetFeatureInfo(long arg0, com.torrerio.chart.FeatureInfoSpec arg1);

	public static native void jni_SetQueryLine(long arg0, boolean arg1);

	public static native void jni_SetQueryPoint(long arg0, boolean arg1);

	public static native void jni_SetQueryRegion(long arg0, boolean arg1);
}
