package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through SurfaceAnalystNative.
 */
public class SurfaceAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public SurfaceAnalyst() {
	}

	public static com.torrerio.data.GeoLine[] extractIsoline(SurfaceExtractParameter parameter, com.torrerio.data.DatasetGrid extractedGrid) {
		return SurfaceAnalystNative.jni_ExtractIsoline(parameter, extractedGrid);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter parameter, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3, com.torrerio.data.GeoRegion clipRegion) {
		return SurfaceAnalystNative.jni_ExtractIsoline(parameter, arg1, arg2, arg3, clipRegion);
	}

	public static com.torrerio.data.GeoLine[] extractIsoline(SurfaceExtractParameter parameter, com.torrerio.data.DatasetGrid extractedGrid, com.torrerio.data.GeoRegion clipRegion) {
		return SurfaceAnalystNative.jni_ExtractIsoline(parameter, extractedGrid, clipRegion);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter parameter, com.torrerio.data.DatasetVector arg1, String zValueFieldName, TerrainInterpolateType arg3, com.torrerio.data.Datasource outputDatasource, String outputDatasetName, double resolution, com.torrerio.data.GeoRegion clipRegion) {
		return SurfaceAnalystNative.jni_ExtractIsoline(parameter, arg1, zValueFieldName, arg3, outputDatasource, outputDatasetName, resolution, clipRegion);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static com.torrerio.data.GeoLine[] extractIsoline(SurfaceExtractParameter parameter, com.torrerio.data.DatasetVector arg1, String arg2, double arg3, com.torrerio.data.GeoRegion clipRegion) {
		return SurfaceAnalystNative.jni_ExtractIsoline(parameter, arg1, arg2, arg3, clipRegion);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, TerrainInterpolateType arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter parameter, com.torrerio.data.Point3Ds arg1, com.torrerio.data.Datasource arg2, String arg3, double arg4, com.torrerio.data.GeoRegion arg5) {
		return SurfaceAnalystNative.jni_ExtractIsoline(parameter, arg1, arg2, arg3, arg4, arg5);
	}

	public static com.torrerio.data.GeoLine[] extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, double arg2, com.torrerio.data.GeoRegion arg3) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter parameter, com.torrerio.data.Recordset arg1, String zValueFieldName, TerrainInterpolateType arg3, com.torrerio.data.Datasource outputDatasource, String outputDatasetName, double resolution, com.torrerio.data.GeoRegion clipRegion) {
		return SurfaceAnalystNative.jni_ExtractIsoline(parameter, arg1, zValueFieldName, arg3, outputDatasource, outputDatasetName, resolution, clipRegion);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static com.torrerio.data.GeoLine[] extractIsoline(SurfaceExtractParameter parameter, com.torrerio.data.Recordset arg1, String arg2, double arg3, com.torrerio.data.GeoRegion arg4, com.torrerio.data.SteppedListener[] arg5) {
		return SurfaceAnalystNative.jni_ExtractIsoline(parameter, arg1, arg2, arg3, arg4, arg5);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3, com.torrerio.data.GeoRegion arg4) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4);
	}

	public static com.torrerio.data.GeoRegion[] extractIsoregion(SurfaceExtractParameter parameter, com.torrerio.data.DatasetGrid extractedGrid, com.torrerio.data.GeoRegion clipRegion) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(parameter, extractedGrid, clipRegion);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter parameter, com.torrerio.data.DatasetVector arg1, String zValueFieldName, TerrainInterpolateType arg3, com.torrerio.data.Datasource outputDatasource, String outputDatasetName, double resolution, com.torrerio.data.GeoRegion clipRegion) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(parameter, arg1, zValueFieldName, arg3, outputDatasource, outputDatasetName, resolution, clipRegion);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static com.torrerio.data.GeoRegion[] extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, double arg3, com.torrerio.data.GeoRegion arg4) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, TerrainInterpolateType arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter parameter, com.torrerio.data.Point3Ds extractedPoints, com.torrerio.data.Datasource outputDatasource, String outputDatasetName, double resolution, com.torrerio.data.GeoRegion clipRegion) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(parameter, extractedPoints, outputDatasource, outputDatasetName, resolution, clipRegion);
	}

	public static com.torrerio.data.GeoRegion[] extractIsoregion(SurfaceExtractParameter parameter, com.torrerio.data.Point3Ds extractedPoints, double resolution, com.torrerio.data.GeoRegion clipRegion) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(parameter, extractedPoints, resolution, clipRegion);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter parameter, com.torrerio.data.Recordset arg1, String zValueFieldName, TerrainInterpolateType arg3, com.torrerio.data.Datasource outputDatasource, String outputDatasetName, double resolution, com.torrerio.data.GeoRegion clipRegion) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(parameter, arg1, zValueFieldName, arg3, outputDatasource, outputDatasetName, resolution, clipRegion);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static com.torrerio.data.GeoRegion[] extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, double arg3, com.torrerio.data.GeoRegion arg4) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4);
	}
}
