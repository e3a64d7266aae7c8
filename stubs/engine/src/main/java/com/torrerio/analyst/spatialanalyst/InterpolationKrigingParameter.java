package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through InterpolationKrigingParameterNative.
 */
public class InterpolationKrigingParameter extends com.torrerio.data.InternalHandleDisposable {

	public InterpolationKrigingParameter() {
	}

	public InterpolationKrigingParameter(com.torrerio.analyst.spatialanalyst.InterpolationAlgorithmType arg0) {
		setHandle(InterpolationKrigingParameterNative.jni_New(arg0), true);
	}

	public com.torrerio.analyst.spatialanalyst.SearchMode getSearchMode() {
		return InterpolationKrigingParameterNative.jni_GetSearchMode(getHandle());
	}

	public void setAngle(double arg0) {
		InterpolationKrigingParameterNative.jni_SetAngle(getHandle(), arg0);
	}

	public void setExponent(com.torrerio.analyst.spatialanalyst.Exponent arg0) {
		InterpolationKrigingParameterNative.jni_SetExponent(getHandle(), arg0);
	}

	public void setMean(double arg0) {
		InterpolationKrigingParameterNative.jni_SetMean(getHandle(), arg0);
	}

	public void setNugget(double arg0) {
		InterpolationKrigingParameterNative.jni_SetNugget(getHandle(), arg0);
	}

	public void setRange(double arg0) {
		InterpolationKrigingParameterNative.jni_SetRange(getHandle(), arg0);
	}

	public void setSill(double arg0) {
		InterpolationKrigingParameterNative.jni_SetSill(getHandle(), arg0);
	}
}
