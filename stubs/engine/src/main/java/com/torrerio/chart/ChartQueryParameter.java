package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: engine work goes through ChartQueryParameterNative.
 */
public class ChartQueryParameter extends com.torrerio.data.InternalHandleDisposable {

	public ChartQueryParameter() {
	}

	public void setAttributeFilter(String value) {
		ChartQueryParameterNative.jni_SetAttributeFilter(getHandle(), value);
	}

	public void setFeatureInfo(FeatureInfoSpec value) {
		ChartQueryParameterNative.jni_SetFeatureInfo(getHandle(), value);
	}

	public void setQueryLine(boolean value) {
		ChartQueryParameterNative.jni_SetQueryLine(getHandle(), value);
	}

	public void setQueryPoint(boolean value) {
		ChartQueryParameterNative.jni_SetQueryPoint(getHandle(), value);
	}

	public void setQueryRegion(boolean value) {
		ChartQueryParameterNative.jni_SetQueryRegion(getHandle(), value);
	}
}
