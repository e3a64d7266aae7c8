package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InterpolationAnalystNative {
	private InterpolationAnalystNative() {
	}

	public static native com.torrerio.data.DatasetGrid jni_Interpolate(InterpolationParameter arg0, com.torrerio.data.Recordset arg1, String arg2, double arg3, com.torrerio.data.Datasource arg4, String arg5, com.torrerio.data.PixelFormat arg6);
}
