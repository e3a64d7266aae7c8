package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through VectorClipNative.
 */
public class VectorClip extends com.torrerio.data.InternalHandleDisposable {

	public VectorClip() {
	}

	public static com.torrerio.data.DatasetVector clipDatasetVector(com.torrerio.data.DatasetVector datasetVector, com.torrerio.data.GeoRegion region, boolean arg2, boolean arg3, com.torrerio.data.Datasource clipDatasource, String datasetName) {
		return VectorClipNative.jni_ClipDatasetVector(datasetVector, region, arg2, arg3, clipDatasource, datasetName);
	}
}
