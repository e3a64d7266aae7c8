package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * InterpolationParameterNative.
 */
public class InterpolationParameter extends com.torrerio.data.InternalHandleDisposable {

	public InterpolationParameter() {
	}

	public Object getSearchMode() {
		return InterpolationParameterNative.jni_GetSearchMode(getHandle());
	}

	public void setExpectedCount(int value) {
		InterpolationParameterNative.jni_SetExpectedCount(getHandle(), value);
	}

	public void setMaxPointCountForInterpolation(int value) {
		InterpolationParameterNative.jni_SetMaxPointCountForInterpolation(getHandle(), value);
	}

	public void setMaxPointCountInNode(int value) {
		InterpolationParameterNative.jni_SetMaxPointCountInNode(getHandle(), value);
	}

	public void setResolution(double value) {
		InterpolationParameterNative.jni_SetResolution(getHandle(), value);
	}

	public void setSearchRadius(double value) {
		InterpolationParameterNative.jni_SetSearchRadius(getHandle(), value);
	}

	public void setBounds(com.torrerio.data.Rectangle2D value) {
		InterpolationParameterNative.jni_SetBounds(getHandle(), value);
	}

	public void setSearchMode(SearchMode value) {
		InterpolationParameterNative.jni_SetSearchMode(getHandle(), value);
	}
}
