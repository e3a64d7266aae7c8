package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: engine work goes through MathAnalystNative.
 */
public class MathAnalyst {

	public static DatasetGrid execute(String expression, GeoRegion validRegion, PixelFormat pixelFormat, boolean isZip, boolean ignoreNoValue, Datasource outputDatasource, String outputDatasetName) {
		return MathAnalystNative.jni_Execute(expression, validRegion, pixelFormat, isZip, ignoreNoValue, outputDatasource, outputDatasetName);
	}
}
