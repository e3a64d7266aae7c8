package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through InterpolationDensityParameterNative.
 */
public class InterpolationDensityParameter extends com.torrerio.data.InternalHandleDisposable {

	public InterpolationDensityParameter() {
	}

	public void setResolution(double arg0) {
		InterpolationDensityParameterNative.jni_SetResolution(getHandle(), arg0);
	}

	public void setSearchRadius(double arg0) {
		InterpolationDensityParameterNative.jni_SetSearchRadius(getHandle(), arg0);
	}
}
