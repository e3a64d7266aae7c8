package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through InterpolationParameterNative.
 */
public class InterpolationParameter extends com.torrerio.data.InternalHandleDisposable {

	public InterpolationParameter() {
	}

	public Object getSearchMode() {
		return InterpolationParameterNative.jni_GetSearchMode(getHandle());
	}

	public void setBounds(com.torrerio.data.Rectangle2D arg0) {
		InterpolationParameterNative.jni_SetBounds(getHandle(), arg0);
	}

	public void setExpectedCount(int arg0) {
		InterpolationParameterNative.jni_SetExpectedCount(getHandle(), arg0);
	}

	public void setResolution(double arg0) {
		InterpolationParameterNative.jni_SetResolution(getHandle(), arg0);
	}

	public void setSearchMode(com.torrerio.analyst.gridanalyst.SearchMode arg0) {
		InterpolationParameterNative.jni_SetSearchMode(getHandle(), arg0);
	}

	public void setSearchRadius(double arg0) {
		InterpolationParameterNative.jni_SetSearchRadius(getHandle(), arg0);
	}
}
