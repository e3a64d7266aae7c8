package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CalculationTerrainNative {
	private CalculationTerrainNative() {
	}

	public static native DatasetGrid jni_CalculateAspect(DatasetGrid sourceDataset, Datasource outputDatasource, String outputDatasetName);

	public static native DatasetGrid jni_CalculateCurvature(DatasetGrid sourceDataset, double zFactor, Datasource outputDatasource, String averageCurvatureName, String profileCurvatureName, String planCurvatureName);

	public static native DatasetGrid jni_CalculateSlope(DatasetGrid sourceDataset, SlopeType slopeType, double zFactor, Datasource outputDatasource, String outputDatasetName);

	public static native void jni_SetAnalystSetting(TerrainAnalystSetting setting);

	public static native double jni_ComputeSurfaceArea(DatasetGrid surface, GeoRegion region);

	public static native double jni_ComputeSurfaceDistance(DatasetGrid surface, GeoLine line);

	public static native ProfileResult jni_CalculateProfile(DatasetGrid surface, GeoLine line, double interval);

	public static native CutFillResult jni_CutFill(DatasetGrid beforeCutFill, DatasetGrid afterCutFill, Datasource outputDatasource, String outputDatasetName);

	public static native CutFillResult jni_CutFill(DatasetGrid grid, GeoRegion region, double baseAltitude, Datasource outputDatasource, String outputDatasetName);

	public static native CutFillResult jni_CutFill(DatasetGrid grid, GeoLine3D line, double bufferRadius, boolean isRoundHead, Datasource outputDatasource, String outputDatasetName);

	public static native CutFillResult jni_CutFill(DatasetGrid grid, GeoRegion3D region, Datasource outputDatasource, String outputDatasetName);

	public static native double jni_CutFill(DatasetGrid grid, double volume, boolean isFill);

	public static native GeoRegion jni_Flood(DatasetGrid surface, double height, GeoRegion region);
}
