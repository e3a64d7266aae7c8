package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through InterpolationAnalystNative.
 */
public class InterpolationAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public InterpolationAnalyst() {
	}

	public static com.torrerio.data.DatasetGrid interpolate(InterpolationParameter arg0, com.torrerio.data.Recordset arg1, String arg2, double arg3, com.torrerio.data.Datasource arg4, String arg5, com.torrerio.data.PixelFormat arg6) {
		return InterpolationAnalystNative.jni_Interpolate(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}
}
