package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SurfaceAnalystNative {
	private SurfaceAnalystNative() {
	}

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoline(SurfaceExtractParameter arg0, com.torrerio.data.Recordset arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, Object arg6);

	public static native Object jni_ExtractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetGrid arg1, com.torrerio.data.Datasource arg2, String arg3, Object arg4);

	public static native com.torrerio.data.DatasetVector jni_ExtractIsoregion(SurfaceExtractParameter arg0, com.torrerio.data.DatasetVector arg1, String arg2, com.torrerio.data.Datasource arg3, String arg4, double arg5, Object arg6);
}
