package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: engine work goes through ChartQueryNative.
 */
public class ChartQuery {

	public static ChartQueryResult[] query(com.torrerio.data.DatasetGroup[] datasetGroups, com.torrerio.data.Rectangle2D bounds, ChartQueryParameter[] parameters, com.torrerio.data.CursorType cursorType) {
		return ChartQueryNative.jni_Query(datasetGroups, bounds, parameters, cursorType);
	}

	public static ChartQueryResult[] query(com.torrerio.data.DatasetGroup[] datasetGroups, ChartQueryParameter[] parameters, com.torrerio.data.CursorType cursorType) {
		return ChartQueryNative.jni_Query(datasetGroups, parameters, cursorType);
	}
}
