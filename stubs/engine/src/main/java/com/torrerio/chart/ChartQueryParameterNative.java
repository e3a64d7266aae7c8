package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ChartQueryParameterNative {
	private ChartQueryParameterNative() {
	}

	public static native void jni_SetAttributeFilter(long handle, String value);

	public static native void jni_SetFeatureInfo(long handle, FeatureInfoSpec value);

	public static native void jni_SetQueryLine(long handle, boolean value);

	public static native void jni_SetQueryPoint(long handle, boolean value);

	public static native void jni_SetQueryRegion(long handle, boolean value);
}
