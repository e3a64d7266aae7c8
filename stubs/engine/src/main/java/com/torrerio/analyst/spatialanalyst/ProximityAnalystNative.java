package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ProximityAnalystNative {
	private ProximityAnalystNative() {
	}

	public static native DatasetVector jni_CreateThiessenPolygon(DatasetVector sourceDataset, Datasource outputDatasource, String outputDatasetName, GeoRegion clipRegion);

	public static native DatasetVector jni_CreateThiessenPolygon(Recordset sourceRecordset, Datasource outputDatasource, String outputDatasetName, GeoRegion clipRegion);

	public static native DatasetVector jni_CreateThiessenPolygon(Point2Ds points, Datasource outputDatasource, String outputDatasetName, GeoRegion clipRegion);

	public static native GeoRegion[] jni_CreateThiessenPolygon(DatasetVector sourceDataset, GeoRegion clipRegion);

	public static native GeoRegion[] jni_CreateThiessenPolygon(Recordset sourceRecordset, GeoRegion clipRegion);

	public static native GeoRegion[] jni_CreateThiessenPolygon(Point2Ds points, GeoRegion clipRegion);

	public static native boolean jni_ComputeMinDistance(Recordset sourceRecordset, Recordset referenceRecordset, double minDistance, double maxDistance, Datasource outputDatasource, String outputDatasetName);

	public static native ComputeDistanceResult[] jni_ComputeMinDistance(Recordset sourceRecordset, Recordset referenceRecordset, double minDistance, double maxDistance);

	public static native boolean jni_ComputeMinDistance(Geometry[] sourceGeometries, Recordset referenceRecordset, double minDistance, double maxDistance, Datasource outputDatasource, String outputDatasetName);

	public static native ComputeDistanceResult[] jni_ComputeMinDistance(Geometry[] sourceGeometries, Recordset referenceRecordset, double minDistance, double maxDistance);
}
