package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through SurfaceExtractParameterNative.
 */
public class SurfaceExtractParameter extends com.torrerio.data.InternalHandleDisposable {

	public SurfaceExtractParameter() {
	}

	public double getDatumValue() {
		return SurfaceExtractParameterNative.jni_GetDatumValue(getHandle());
	}

	public Object getExpectedZValues() {
		return SurfaceExtractParameterNative.jni_GetExpectedZValues(getHandle());
	}

	public int getInterval() {
		return SurfaceExtractParameterNative.jni_GetInterval(getHandle());
	}

	public void setDatumValue(double arg0) {
		SurfaceExtractParameterNative.jni_SetDatumValue(getHandle(), arg0);
	}

	public void setDatumValue(int arg0) {
		SurfaceExtractParameterNative.jni_SetDatumValue(getHandle(), arg0);
	}

	public void setExpectedZValues(Object arg0) {
		SurfaceExtractParameterNative.jni_SetExpectedZValues(getHandle(), arg0);
	}

	public void setExpectedZValues(double[] arg0) {
		SurfaceExtractParameterNative.jni_SetExpectedZValues(getHandle(), arg0);
	}

	public void setInterval(double arg0) {
		SurfaceExtractParameterNative.jni_SetInterval(getHandle(), arg0);
	}

	public void setInterval(int arg0) {
		SurfaceExtractParameterNative.jni_SetInterval(getHandle(), arg0);
	}

	public void setResampleTolerance(double arg0) {
		SurfaceExtractParameterNative.jni_SetResampleTolerance(getHandle(), arg0);
	}

	public void setSmoothness(int arg0) {
		SurfaceExtractParameterNative.jni_SetSmoothness(getHandle(), arg0);
	}
}
