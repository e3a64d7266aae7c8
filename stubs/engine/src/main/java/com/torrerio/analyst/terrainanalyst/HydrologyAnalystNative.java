package com.torrerio.analyst.terrainanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class HydrologyAnalystNative {
	private HydrologyAnalystNative() {
	}

	public static native DatasetGrid jni_FillSink(DatasetGrid surface, Datasource outputDatasource, String outputDatasetName, DatasetVector excludedArea);

	public static native DatasetGrid jni_FillSink(DatasetGrid surface, Datasource outputDatasource, String outputDatasetName);

	public static native DatasetGrid jni_FlowDirection(DatasetGrid surface, boolean forceFlowAtEdge, Datasource outputDatasource, String outputDatasetName);

	public static native DatasetGrid jni_FlowAccumulation(DatasetGrid directionGrid, DatasetGrid weightGrid, Datasource outputDatasource, String outputDatasetName);

	public static native DatasetVector jni_StreamToLine(DatasetGrid streamGrid, DatasetGrid directionGrid, Datasource outputDatasource, String outputDatasetName, StreamOrderType orderType);
}
