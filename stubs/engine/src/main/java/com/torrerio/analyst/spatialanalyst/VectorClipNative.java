package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VectorClipNative {
	private VectorClipNative() {
	}

	public static native com.torrerio.data.DatasetVector jni_ClipDatasetVector(com.torrerio.data.DatasetVector datasetVector, com.torrerio.data.GeoRegion region, boolean arg2, boolean arg3, com.torrerio.data.Datasource clipDatasource, String datasetName);
}
