package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through SurfaceAnalystNative.
 */
public class SurfaceAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public SurfaceAnalyst() {
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3);
	}

	public static com.torrerio.data.DatasetVector extractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, Object arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoline(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public static Object extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3, Object arg4) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4);
	}

	public static com.torrerio.data.DatasetVector extractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, Object arg6) {
		return SurfaceAnalystNative.jni_ExtractIsoregion(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}
}
