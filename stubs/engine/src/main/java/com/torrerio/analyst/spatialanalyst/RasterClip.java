package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through RasterClipNative.
 */
public class RasterClip extends com.torrerio.data.InternalHandleDisposable {

	public RasterClip() {
	}

	public static com.torrerio.data.Dataset clip(com.torrerio.data.Dataset arg0, com.torrerio.data.GeoRegion arg1, boolean arg2, boolean arg3, com.torrerio.data.Datasource arg4, String arg5) {
		return RasterClipNative.jni_Clip(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public static com.torrerio.data.Dataset clipDatasetRaster(com.torrerio.data.DatasetGrid sourceDataset, com.torrerio.data.GeoRegion clipRegion, boolean isClipInRegion, boolean isExactClip, com.torrerio.data.Datasource targetDatasource, String targetDatasetName) {
		return RasterClipNative.jni_ClipDatasetRaster(sourceDataset, clipRegion, isClipInRegion, isExactClip, targetDatasource, targetDatasetName);
	}
}
