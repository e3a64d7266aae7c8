package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LinearReferencingNative {
	private LinearReferencingNative() {
	}

	public static native com.torrerio.data.DatasetVector jni_GenerateSpatialData(GenerateSpatialDataParameter parameter);

	public static native boolean jni_RebuildSpatialData(com.torrerio.data.DatasetVector dataset);
}
