package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through SurfaceExtractParameterNative.
 */
public class SurfaceExtractParameter extends com.torrerio.data.InternalHandleDisposable {

	public SurfaceExtractParameter() {
	}

	public void setDatumValue(double arg0) {
		SurfaceExtractParameterNative.jni_SetDatumValue(getHandle(), arg0);
	}

	public void setInterval(double arg0) {
		SurfaceExtractParameterNative.jni_SetInterval(getHandle(), arg0);
	}

	public void setResampleTolerance(double arg0) {
		SurfaceExtractParameterNative.jni_SetResampleTolerance(getHandle(), arg0);
	}

	public void setSmoothMethod(com.torrerio.analyst.gridanalyst.SmoothMethod arg0) {
		SurfaceExtractParameterNative.jni_SetSmoothMethod(getHandle(), arg0);
	}

	public void setSmoothness(int arg0) {
		SurfaceExtractParameterNative.jni_SetSmoothness(getHandle(), arg0);
	}
}
