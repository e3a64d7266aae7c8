package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DensityAnalystNative {
	private DensityAnalystNative() {
	}

	public static native DatasetGrid jni_KernelDensity(DensityAnalystParameter parameter, DatasetVector sourceDataset, String valueFieldName, Datasource outputDatasource, String outputDatasetName);
}
