package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: engine work goes through ChartQueryResultNative.
 */
public class ChartQueryResult extends com.torrerio.data.InternalHandleDisposable {

	public ChartQueryResult() {
	}

	public com.torrerio.data.Recordset[] getRecordsets() {
		return ChartQueryResultNative.jni_GetRecordsets(getHandle());
	}
}
