package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * InterpolationKrigingParameterNative.
 */
public class InterpolationKrigingParameter extends InterpolationParameter {

	public InterpolationKrigingParameter() {
	}

	public InterpolationKrigingParameter(InterpolationAlgorithmType arg0) {
		setHandle(InterpolationKrigingParameterNative.jni_New(arg0), true);
	}

	public SearchMode getSearchMode() {
		return InterpolationKrigingParameterNative.jni_GetSearchMode(getHandle());
	}

	public void setAngle(double value) {
		InterpolationKrigingParameterNative.jni_SetAngle(getHandle(), value);
	}

	public void setExponent(Exponent value) {
		InterpolationKrigingParameterNative.jni_SetExponent(getHandle(), value);
	}

	public void setMean(double value) {
		InterpolationKrigingParameterNative.jni_SetMean(getHandle(), value);
	}

	public void setNugget(double value) {
		InterpolationKrigingParameterNative.jni_SetNugget(getHandle(), value);
	}

	public void setRange(double value) {
		InterpolationKrigingParameterNative.jni_SetRange(getHandle(), value);
	}

	public void setSill(double value) {
		InterpolationKrigingParameterNative.jni_SetSill(getHandle(), value);
	}

	public void setVariogramMode(VariogramMode value) {
		InterpolationKrigingParameterNative.jni_SetVariogramMode(getHandle(), value);
	}
}
