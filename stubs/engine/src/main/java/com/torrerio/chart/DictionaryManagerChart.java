package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * DictionaryManagerChartNative.
 */
public class DictionaryManagerChart extends com.torrerio.data.InternalHandleDisposable {

	public DictionaryManagerChart() {
	}

	public static FeatureInfoSpec[] getFeatureInfoSpecs() {
		return DictionaryManagerChartNative.jni_GetFeatureInfoSpecs();
	}

	public static FeatureInfoSpec getFeatureInfoSpec(int arg0) {
		return DictionaryManagerChartNative.jni_GetFeatureInfoSpec(arg0);
	}
}
