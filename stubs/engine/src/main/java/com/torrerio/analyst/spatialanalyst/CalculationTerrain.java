package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: engine work goes through CalculationTerrainNative.
 */
public class CalculationTerrain {

	public static DatasetGrid calculateAspect(DatasetGrid sourceDataset, Datasource outputDatasource, String outputDatasetName) {
		return CalculationTerrainNative.jni_CalculateAspect(sourceDataset, outputDatasource, outputDatasetName);
	}

	public static DatasetGrid calculateCurvature(DatasetGrid sourceDataset, double zFactor, Datasource outputDatasource, String averageCurvatureName, String profileCurvatureName, String planCurvatureName) {
		return CalculationTerrainNative.jni_CalculateCurvature(sourceDataset, zFactor, outputDatasource, averageCurvatureName, profileCurvatureName, planCurvatureName);
	}

	public static DatasetGrid calculateSlope(DatasetGrid sourceDataset, SlopeType slopeType, double zFactor, Datasource outputDatasource, String outputDatasetName) {
		return CalculationTerrainNative.jni_CalculateSlope(sourceDataset, slopeType, zFactor, outputDatasource, outputDatasetName);
	}

	public static void setAnalystSetting(TerrainAnalystSetting setting) {
		CalculationTerrainNative.jni_SetAnalystSetting(setting);
	}

	public static double computeSurfaceArea(DatasetGrid surface, GeoRegion region) {
		return CalculationTerrainNative.jni_ComputeSurfaceArea(surface, region);
	}

	public static double computeSurfaceDistance(DatasetGrid surface, GeoLine line) {
		return CalculationTerrainNative.jni_ComputeSurfaceDistance(surface, line);
	}

	public static ProfileResult calculateProfile(DatasetGrid surface, GeoLine line, double interval) {
		return CalculationTerrainNative.jni_CalculateProfile(surface, line, interval);
	}

	public static CutFillResult cutFill(DatasetGrid beforeCutFill, DatasetGrid afterCutFill, Datasource outputDatasource, String outputDatasetName) {
		return CalculationTerrainNative.jni_CutFill(beforeCutFill, afterCutFill, outputDatasource, outputDatasetName);
	}

	public static CutFillResult cutFill(DatasetGrid grid, GeoRegion region, double baseAltitude, Datasource outputDatasource, String outputDatasetName) {
		return CalculationTerrainNative.jni_CutFill(grid, region, baseAltitude, outputDatasource, outputDatasetName);
	}

	public static CutFillResult cutFill(DatasetGrid grid, GeoLine3D line, double bufferRadius, boolean isRoundHead, Datasource outputDatasource, String outputDatasetName) {
		return CalculationTerrainNative.jni_CutFill(grid, line, bufferRadius, isRoundHead, outputDatasource, outputDatasetName);
	}

	public static CutFillResult cutFill(DatasetGrid grid, GeoRegion3D region, Datasource outputDatasource, String outputDatasetName) {
		return CalculationTerrainNative.jni_CutFill(grid, region, outputDatasource, outputDatasetName);
	}

	public static double cutFill(DatasetGrid grid, double volume, boolean isFill) {
		return CalculationTerrainNative.jni_CutFill(grid, volume, isFill);
	}

	public static GeoRegion flood(DatasetGrid surface, double height, GeoRegion region) {
		return CalculationTerrainNative.jni_Flood(surface, height, region);
	}
}
