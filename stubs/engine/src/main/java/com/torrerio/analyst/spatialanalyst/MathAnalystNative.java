package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MathAnalystNative {
	private MathAnalystNative() {
	}

	public static native DatasetGrid jni_Execute(String expression, GeoRegion validRegion, PixelFormat pixelFormat, boolean isZip, boolean ignoreNoValue, Datasource outputDatasource, String outputDatasetName);
}
