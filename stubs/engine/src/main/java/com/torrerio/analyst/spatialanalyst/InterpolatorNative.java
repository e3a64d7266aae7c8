package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InterpolatorNative {
	private InterpolatorNative() {
	}

	public static native DatasetGrid jni_Interpolate(InterpolationParameter parameter, DatasetVector sourceDataset, String zValueFieldName, double zValueScale, Datasource outputDatasource, String outputDatasetName, PixelFormat pixelFormat);

	public static native DatasetGrid jni_Interpolate(InterpolationParameter parameter, Recordset sourceRecordset, String zValueFieldName, double zValueScale, Datasource outputDatasource, String outputDatasetName, PixelFormat pixelFormat);
}
