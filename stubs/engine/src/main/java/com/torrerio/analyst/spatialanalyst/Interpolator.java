package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: engine work goes through InterpolatorNative.
 */
public class Interpolator {

	public static DatasetGrid interpolate(InterpolationParameter parameter, DatasetVector sourceDataset, String zValueFieldName, double zValueScale, Datasource outputDatasource, String outputDatasetName, PixelFormat pixelFormat) {
		return InterpolatorNative.jni_Interpolate(parameter, sourceDataset, zValueFieldName, zValueScale, outputDatasource, outputDatasetName, pixelFormat);
	}

	public static DatasetGrid interpolate(InterpolationParameter parameter, Recordset sourceRecordset, String zValueFieldName, double zValueScale, Datasource outputDatasource, String outputDatasetName, PixelFormat pixelFormat) {
		return InterpolatorNative.jni_Interpolate(parameter, sourceRecordset, zValueFieldName, zValueScale, outputDatasource, outputDatasetName, pixelFormat);
	}
}
