package com.torrerio.analyst.terrainanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: engine work goes through HydrologyAnalystNative.
 */
public class HydrologyAnalyst {

	public static DatasetGrid fillSink(DatasetGrid surface, Datasource outputDatasource, String outputDatasetName, DatasetVector excludedArea) {
		return HydrologyAnalystNative.jni_FillSink(surface, outputDatasource, outputDatasetName, excludedArea);
	}

	public static DatasetGrid fillSink(DatasetGrid surface, Datasource outputDatasource, String outputDatasetName) {
		return HydrologyAnalystNative.jni_FillSink(surface, outputDatasource, outputDatasetName);
	}

	public static DatasetGrid flowDirection(DatasetGrid surface, boolean forceFlowAtEdge, Datasource outputDatasource, String outputDatasetName) {
		return HydrologyAnalystNative.jni_FlowDirection(surface, forceFlowAtEdge, outputDatasource, outputDatasetName);
	}

	public static DatasetGrid flowAccumulation(DatasetGrid directionGrid, DatasetGrid weightGrid, Datasource outputDatasource, String outputDatasetName) {
		return HydrologyAnalystNative.jni_FlowAccumulation(directionGrid, weightGrid, outputDatasource, outputDatasetName);
	}

	public static DatasetVector streamToLine(DatasetGrid streamGrid, DatasetGrid directionGrid, Datasource outputDatasource, String outputDatasetName, StreamOrderType orderType) {
		return HydrologyAnalystNative.jni_StreamToLine(streamGrid, directionGrid, outputDatasource, outputDatasetName, orderType);
	}
}
