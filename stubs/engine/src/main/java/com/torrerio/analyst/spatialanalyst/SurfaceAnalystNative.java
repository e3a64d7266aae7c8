package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SurfaceAnalystNative {
	private SurfaceAnalystNative() {
	}

	public static native com.torrerio.data.GeoLine[] jni_ExtractIsoline(SurfaceExtractParameter parameter, com.torrerio.data.DatasetGrid extractedGrid);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3, com.torrerio.data.GeoRegion arg4);

	public static native com.torrerio.data.GeoLine[] jni_ExtractIsoline(SurfaceExtractParameter parameter, com.torrerio.data.DatasetGrid extractedGrid, com.torrerio.data.GeoRegion clipRegion);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, TerrainInterpolateType arg3, com.torrerio.data.Datasource arg4, String arg5, double arg6, com.torrerio.data.GeoRegion arg7);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6);

	public static native com.torrerio.data.GeoLine[] jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, double arg3, com.torrerio.data.GeoRegion arg4);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, TerrainInterpolateType arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, com.torrerio.data.Datasource arg2, String arg3, double arg4, com.torrerio.data.GeoRegion arg5);

	public static native com.torrerio.data.GeoLine[] jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, double arg2, com.torrerio.data.GeoRegion arg3);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, TerrainInterpolateType arg3, com.torrerio.data.Datasource arg4, String arg5, double arg6, com.torrerio.data.GeoRegion arg7);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6);

	public static native com.torrerio.data.GeoLine[] jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, double arg3, com.torrerio.data.GeoRegion arg4, com.torrerio.data.SteppedListener[] arg5);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3, com.torrerio.data.GeoRegion arg4);

	public static native com.torrerio.data.GeoRegion[] jni_ExtractIsoregion(SurfaceExtractParameter parameter, com.torrerio.data.DatasetGrid extractedGrid, com.torrerio.data.GeoRegion clipRegion);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, TerrainInterpolateType arg3, com.torrerio.data.Datasource arg4, String arg5, double arg6, com.torrerio.data.GeoRegion arg7);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6);

	public static native com.torrerio.data.GeoRegion[] jni_ExtractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, double arg3, com.torrerio.data.GeoRegion arg4);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, TerrainInterpolateType arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoregion(SurfaceExtractParameter parameter, com.torrerio.data.Point3Ds extractedPoints, com.torrerio.data.Datasource outputDatasource, String outputDatasetName, double resolution, com.torrerio.data.GeoRegion clipRegion);

	public static native com.torrerio.data.GeoRegion[] jni_ExtractIsoregion(SurfaceExtractParameter parameter, com.torrerio.data.Point3Ds extractedPoints, double resolution, com.torrerio.data.GeoRegion clipRegion);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, TerrainInterpolateType arg3, com.torrerio.data.Datasource arg4, String arg5, double arg6, com.torrerio.data.GeoRegion arg7);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6);

	public static native com.torrerio.data.GeoRegion[] jni_ExtractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, double arg3, com.torrerio.data.GeoRegion arg4);
}
