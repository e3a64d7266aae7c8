package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through InterpolationParameterNative.
 */
public class InterpolationParameter extends com.torrerio.data.InternalHandleDisposable {

	public InterpolationParameter() {
	}

	public Object getSearchMode() {
		return InterpolationParameterNative.jni_GetSearchMode(getHandle());
	}

	public void setExpectedCount(int arg0) {
		InterpolationParameterNative.jni_SetExpectedCount(getHandle(), arg0);
	}

	public void setMaxPointCountForInterpolation(int arg0) {
		InterpolationParameterNative.jni_SetMaxPointCountForInterpolation(getHandle(), arg0);
	}

	public void setMaxPointCountInNode(int arg0) {
		InterpolationParameterNative.jni_SetMaxPointCountInNode(getHandle(), arg0);
	}

	public void setResolution(double arg0) {
		InterpolationParameterNative.jni_SetResolution(getHandle(), arg0);
	}

	public void setSearchRadius(double arg0) {
		InterpolationParameterNative.jni_SetSearchRadius(getHandle(), arg0);
	}
}
