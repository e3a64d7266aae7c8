package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: engine work goes through DensityAnalystNative.
 */
public class DensityAnalyst {

	public static DatasetGrid kernelDensity(DensityAnalystParameter parameter, DatasetVector sourceDataset, String valueFieldName, Datasource outputDatasource, String outputDatasetName) {
		return DensityAnalystNative.jni_KernelDensity(parameter, sourceDataset, valueFieldName, outputDatasource, outputDatasetName);
	}
}
