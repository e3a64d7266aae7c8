package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through VectorClipNative.
 */
public class VectorClip extends com.torrerio.data.InternalHandleDisposable {

	public VectorClip() {
	}

	public static com.torrerio.data.DatasetVector clipDatasetVector(com.torrerio.data.DatasetVector arg0, com.torrerio.data.GeoRegion arg1, boolean arg2, boolean arg3, com.torrerio.data.Datasource arg4, String arg5) {
		return VectorClipNative.jni_ClipDatasetVector(arg0, arg1, arg2, arg3, arg4, arg5);
	}
}
