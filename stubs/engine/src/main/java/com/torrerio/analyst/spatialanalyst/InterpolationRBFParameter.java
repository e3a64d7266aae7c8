package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * InterpolationRBFParameterNative.
 */
public class InterpolationRBFParameter extends InterpolationParameter {

	public InterpolationRBFParameter() {
	}

	public void setSmooth(double value) {
		InterpolationRBFParameterNative.jni_SetSmooth(getHandle(), value);
	}

	public void setTension(double value) {
		InterpolationRBFParameterNative.jni_SetTension(getHandle(), value);
	}
}
