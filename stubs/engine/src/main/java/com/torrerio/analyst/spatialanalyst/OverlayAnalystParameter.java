package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through OverlayAnalystParameterNative.
 */
public class OverlayAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public OverlayAnalystParameter() {
	}

	public void setOperationRetainedFields(String[] arg0) {
		OverlayAnalystParameterNative.jni_SetOperationRetainedFields(getHandle(), arg0);
	}

	public void setSourceRetainedFields(String[] arg0) {
		OverlayAnalystParameterNative.jni_SetSourceRetainedFields(getHandle(), arg0);
	}

	public void setTolerance(double arg0) {
		OverlayAnalystParameterNative.jni_SetTolerance(getHandle(), arg0);
	}
}
