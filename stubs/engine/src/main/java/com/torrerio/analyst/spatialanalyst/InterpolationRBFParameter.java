package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through InterpolationRBFParameterNative.
 */
public class InterpolationRBFParameter extends com.torrerio.data.InternalHandleDisposable {

	public InterpolationRBFParameter() {
	}

	public void setSmooth(double arg0) {
		InterpolationRBFParameterNative.jni_SetSmooth(getHandle(), arg0);
	}

	public void setTension(double arg0) {
		InterpolationRBFParameterNative.jni_SetTension(getHandle(), arg0);
	}
}
