package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: engine work goes through ChartQueryParameterNative.
 */
public class ChartQueryParameter extends com.torrerio.data.InternalHandleDisposable {

	public ChartQueryParameter() {
	}

	public void setAttributeFilter(String arg0) {
		ChartQueryParameterNative.jni_SetAttributeFilter(getHandle(), arg0);
	}

	public void setFeatureInfo(com.torrerio.chart.FeatureInfoSpec arg0) {
		ChartQueryParameterNative.jni_SetFeatureInfo(getHandle(), arg0);
	}

	public void setQueryLine(boolean arg0) {
		ChartQueryParameterNative.jni_SetQueryLine(getHandle(), arg0);
	}

	public void setQueryPoint(boolean arg0) {
		ChartQueryParameterNative.jni_SetQueryPoint(getHandle(), arg0);
	}

	public void setQueryRegion(boolean arg0) {
		ChartQueryParameterNative.jni_SetQueryRegion(getHandle(), arg0);
	}
}
