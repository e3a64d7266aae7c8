package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DictionaryManagerChartNative {
	private DictionaryManagerChartNative() {
	}

	public static native FeatureInfoSpec[] jni_GetFeatureInfoSpecs();

	public static native FeatureInfoSpec jni_GetFeatureInfoSpec(int arg0);
}
