package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through BufferAnalystParameterNative.
 */
public class BufferAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public BufferAnalystParameter() {
	}

	public char[] getEndType() {
		return BufferAnalystParameterNative.jni_GetEndType(getHandle());
	}

	public Object getLeftDistance() {
		return BufferAnalystParameterNative.jni_GetLeftDistance(getHandle());
	}

	public Object getRightDistance() {
		return BufferAnalystParameterNative.jni_GetRightDistance(getHandle());
	}

	public void setEndType(com.torrerio.analyst.spatialanalyst.BufferEndType arg0) {
		BufferAnalystParameterNative.jni_SetEndType(getHandle(), arg0);
	}

	public void setLeftDistance(double arg0) {
		BufferAnalystParameterNative.jni_SetLeftDistance(getHandle(), arg0);
	}

	public void setLeftDistance(Object arg0) {
		BufferAnalystParameterNative.jni_SetLeftDistance(getHandle(), arg0);
	}

	public void setRadiusUnit(com.torrerio.analyst.spatialanalyst.BufferRadiusUnit arg0) {
		BufferAnalystParameterNative.jni_SetRadiusUnit(getHandle(), arg0);
	}

	public void setRightDistance(double arg0) {
		BufferAnalystParameterNative.jni_SetRightDistance(getHandle(), arg0);
	}

	public void setRightDistance(Object arg0) {
		BufferAnalystParameterNative.jni_SetRightDistance(getHandle(), arg0);
	}

	public void setSemicircleLineSegment(int arg0) {
		BufferAnalystParameterNative.jni_SetSemicircleLineSegment(getHandle(), arg0);
	}
}
