package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * InterpolationDensityParameterNative.
 */
public class InterpolationDensityParameter extends InterpolationParameter {

	public InterpolationDensityParameter() {
	}

	public void setResolution(double value) {
		InterpolationDensityParameterNative.jni_SetResolution(getHandle(), value);
	}

	public void setSearchRadius(double value) {
		InterpolationDensityParameterNative.jni_SetSearchRadius(getHandle(), value);
	}
}
