package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * OverlayAnalystParameterNative.
 */
public class OverlayAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public OverlayAnalystParameter() {
	}

	public void setOperationRetainedFields(String[] value) {
		OverlayAnalystParameterNative.jni_SetOperationRetainedFields(getHandle(), value);
	}

	public void setSourceRetainedFields(String[] value) {
		OverlayAnalystParameterNative.jni_SetSourceRetainedFields(getHandle(), value);
	}

	public void setTolerance(double value) {
		OverlayAnalystParameterNative.jni_SetTolerance(getHandle(), value);
	}
}
