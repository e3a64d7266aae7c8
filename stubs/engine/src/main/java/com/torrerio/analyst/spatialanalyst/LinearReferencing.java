package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through LinearReferencingNative.
 */
public class LinearReferencing extends com.torrerio.data.InternalHandleDisposable {

	public LinearReferencing() {
	}

	public static com.torrerio.data.DatasetVector generateSpatialData(GenerateSpatialDataParameter parameter) {
		return LinearReferencingNative.jni_GenerateSpatialData(parameter);
	}

	public static boolean rebuildSpatialData(com.torrerio.data.DatasetVector dataset) {
		return LinearReferencingNative.jni_RebuildSpatialData(dataset);
	}
}
