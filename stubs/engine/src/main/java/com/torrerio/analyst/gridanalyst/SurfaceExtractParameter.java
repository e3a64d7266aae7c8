package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through SurfaceExtractParameterNative.
 */
public class SurfaceExtractParameter extends com.torrerio.data.InternalHandleDisposable {

	public SurfaceExtractParameter() {
	}

	public void setSmoothMethod(com.torrerio.analyst.gridanalyst.SmoothMethod arg0) {
		SurfaceExtractParameterNative.jni_SetSmoothMethod(getHandle(), arg0);
	}
}
