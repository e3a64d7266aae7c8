package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through SurfaceAnalystNative.
 */
public class SurfaceAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public SurfaceAnalyst() {
	}

	public static com.torrerio.data.GeoLine[] extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3, com.torrerio.data.GeoRegion arg4) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4);
	}

	public static com.torrerio.data.GeoLine[] extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.GeoRegion arg2) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, TerrainInterpolateType arg3, com.torrerio.data.Datasource arg4, String arg5, double arg6, com.torrerio.data.GeoRegion arg7) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static com.torrerio.data.GeoLine[] extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, double arg3, com.torrerio.data.GeoRegion arg4) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, TerrainInterpolateType arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, com.torrerio.data.Datasource arg2, String arg3, double arg4, com.torrerio.data.GeoRegion arg5) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public static com.torrerio.data.GeoLine[] extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, double arg2, com.torrerio.data.GeoRegion arg3) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, TerrainInterpolateType arg3, com.torrerio.data.Datasource arg4, String arg5, double arg6, com.torrerio.data.GeoRegion arg7) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static com.torrerio.data.GeoLine[] extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, double arg3, com.torrerio.data.GeoRegion arg4, com.torrerio.data.SteppedListener[] arg5) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3, com.torrerio.data.GeoRegion arg4) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4);
	}

	public static com.torrerio.data.GeoRegion[] extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.GeoRegion arg2) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, TerrainInterpolateType arg3, com.torrerio.data.Datasource arg4, String arg5, double arg6, com.torrerio.data.GeoRegion arg7) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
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

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, com.torrerio.data.Datasource arg2, String arg3, double arg4, com.torrerio.data.GeoRegion arg5) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public static com.torrerio.data.GeoRegion[] extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Point3Ds arg1, double arg2, com.torrerio.data.GeoRegion arg3) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, TerrainInterpolateType arg3, com.torrerio.data.Datasource arg4, String arg5, double arg6, com.torrerio.data.GeoRegion arg7) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, com.torrerio.data.GeoRegion arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static com.torrerio.data.GeoRegion[] extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, double arg3, com.torrerio.data.GeoRegion arg4) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4);
	}
}
