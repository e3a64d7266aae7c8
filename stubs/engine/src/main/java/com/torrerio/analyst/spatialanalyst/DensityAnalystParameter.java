package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through DensityAnalystParameterNative.
 */
public class DensityAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public DensityAnalystParameter() {
	}

	public void setBounds(com.torrerio.data.Rectangle2D value) {
		DensityAnalystParameterNative.jni_SetBounds(getHandle(), value);
	}

	public void setResolution(double value) {
		DensityAnalystParameterNative.jni_SetResolution(getHandle(), value);
	}

	public void setSearchRadius(double value) {
		DensityAnalystParameterNative.jni_SetSearchRadius(getHandle(), value);
	}
}
