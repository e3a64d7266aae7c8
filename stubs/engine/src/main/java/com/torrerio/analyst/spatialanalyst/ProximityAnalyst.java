package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: engine work goes through ProximityAnalystNative.
 */
public class ProximityAnalyst {

	public static DatasetVector createThiessenPolygon(DatasetVector sourceDataset, Datasource outputDatasource, String outputDatasetName, GeoRegion clipRegion) {
		return ProximityAnalystNative.jni_CreateThiessenPolygon(sourceDataset, outputDatasource, outputDatasetName, clipRegion);
	}

	public static DatasetVector createThiessenPolygon(Recordset sourceRecordset, Datasource outputDatasource, String outputDatasetName, GeoRegion clipRegion) {
		return ProximityAnalystNative.jni_CreateThiessenPolygon(sourceRecordset, outputDatasource, outputDatasetName, clipRegion);
	}

	public static DatasetVector createThiessenPolygon(Point2Ds points, Datasource outputDatasource, String outputDatasetName, GeoRegion clipRegion) {
		return ProximityAnalystNative.jni_CreateThiessenPolygon(points, outputDatasource, outputDatasetName, clipRegion);
	}

	public static GeoRegion[] createThiessenPolygon(DatasetVector sourceDataset, GeoRegion clipRegion) {
		return ProximityAnalystNative.jni_CreateThiessenPolygon(sourceDataset, clipRegion);
	}

	public static GeoRegion[] createThiessenPolygon(Recordset sourceRecordset, GeoRegion clipRegion) {
		return ProximityAnalystNative.jni_CreateThiessenPolygon(sourceRecordset, clipRegion);
	}

	public static GeoRegion[] createThiessenPolygon(Point2Ds points, GeoRegion clipRegion) {
		return ProximityAnalystNative.jni_CreateThiessenPolygon(points, clipRegion);
	}

	public static boolean computeMinDistance(Recordset sourceRecordset, Recordset referenceRecordset, double minDistance, double maxDistance, Datasource outputDatasource, String outputDatasetName) {
		return ProximityAnalystNative.jni_ComputeMinDistance(sourceRecordset, referenceRecordset, minDistance, maxDistance, outputDatasource, outputDatasetName);
	}

	public static ComputeDistanceResult[] computeMinDistance(Recordset sourceRecordset, Recordset referenceRecordset, double minDistance, double maxDistance) {
		return ProximityAnalystNative.jni_ComputeMinDistance(sourceRecordset, referenceRecordset, minDistance, maxDistance);
	}

	public static boolean computeMinDistance(Geometry[] sourceGeometries, Recordset referenceRecordset, double minDistance, double maxDistance, Datasource outputDatasource, String outputDatasetName) {
		return ProximityAnalystNative.jni_ComputeMinDistance(sourceGeometries, referenceRecordset, minDistance, maxDistance, outputDatasource, outputDatasetName);
	}

	public static ComputeDistanceResult[] computeMinDistance(Geometry[] sourceGeometries, Recordset referenceRecordset, double minDistance, double maxDistance) {
		return ProximityAnalystNative.jni_ComputeMinDistance(sourceGeometries, referenceRecordset, minDistance, maxDistance);
	}
}
