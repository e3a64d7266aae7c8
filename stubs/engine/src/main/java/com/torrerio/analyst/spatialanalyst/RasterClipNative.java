package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RasterClipNative {
	private RasterClipNative() {
	}

	public static native com.torrerio.data.Dataset jni_Clip(com.torrerio.data.Dataset arg0, com.torrerio.data.GeoRegion arg1, boolean arg2, boolean arg3, com.torrerio.data.Datasource arg4, String arg5);

	public static native com.torrerio.data.Dataset jni_ClipDatasetRaster(com.torrerio.data.DatasetGrid sourceDataset, com.torrerio.data.GeoRegion clipRegion, boolean isClipInRegion, boolean isExactClip, com.torrerio.data.Datasource targetDatasource, String targetDatasetName);
}
