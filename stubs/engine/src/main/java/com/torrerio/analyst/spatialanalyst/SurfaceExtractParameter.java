package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * SurfaceExtractParameterNative.
 */
public class SurfaceExtractParameter extends com.torrerio.data.InternalHandleDisposable {

	public SurfaceExtractParameter() {
	}

	public double getDatumValue() {
		return SurfaceExtractParameterNative.jni_GetDatumValue(getHandle());
	}

	public double[] getExpectedZValues() {
		return SurfaceExtractParameterNative.jni_GetExpectedZValues(getHandle());
	}

	public int getInterval() {
		return SurfaceExtractParameterNative.jni_GetInterval(getHandle());
	}

	public void setDatumValue(double value) {
		SurfaceExtractParameterNative.jni_SetDatumValue(getHandle(), value);
	}

	public void setDatumValue(int value) {
		SurfaceExtractParameterNative.jni_SetDatumValue(getHandle(), value);
	}

	public void setExpectedZValues(Object value) {
		SurfaceExtractParameterNative.jni_SetExpectedZValues(getHandle(), value);
	}

	public void setExpectedZValues(double[] value) {
		SurfaceExtractParameterNative.jni_SetExpectedZValues(getHandle(), value);
	}

	public void setInterval(double value) {
		SurfaceExtractParameterNative.jni_SetInterval(getHandle(), value);
	}

	public void setInterval(int value) {
		SurfaceExtractParameterNative.jni_SetInterval(getHandle(), value);
	}

	public void setResampleTolerance(double value) {
		SurfaceExtractParameterNative.jni_SetResampleTolerance(getHandle(), value);
	}

	public void setSmoothness(int value) {
		SurfaceExtractParameterNative.jni_SetSmoothness(getHandle(), value);
	}

	public void setSmoothMethod(SmoothMethod value) {
		SurfaceExtractParameterNative.jni_SetSmoothMethod(getHandle(), value);
	}
}
