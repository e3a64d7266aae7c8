package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TransferAnalystParameterNative.
 */
public class TransferAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public TransferAnalystParameter() {
	}

	public void setEndStopID(long value) {
		TransferAnalystParameterNative.jni_SetEndStopID(getHandle(), value);
	}

	public void setPreference(TransferPreference value) {
		TransferAnalystParameterNative.jni_SetPreference(getHandle(), value);
	}

	public void setSearchMode(TransferSearchMode value) {
		TransferAnalystParameterNative.jni_SetSearchMode(getHandle(), value);
	}

	public void setStartStopID(long value) {
		TransferAnalystParameterNative.jni_SetStartStopID(getHandle(), value);
	}

	public void setTactic(TransferTactic value) {
		TransferAnalystParameterNative.jni_SetTactic(getHandle(), value);
	}

	public void setEndPosition(com.torrerio.data.Point2D value) {
		TransferAnalystParameterNative.jni_SetEndPosition(getHandle(), value);
	}

	public void setEvadeLines(long[] value) {
		TransferAnalystParameterNative.jni_SetEvadeLines(getHandle(), value);
	}

	public void setEvadeStops(long[] value) {
		TransferAnalystParameterNative.jni_SetEvadeStops(getHandle(), value);
	}

	public void setPriorLines(long[] value) {
		TransferAnalystParameterNative.jni_SetPriorLines(getHandle(), value);
	}

	public void setPriorStops(long[] value) {
		TransferAnalystParameterNative.jni_SetPriorStops(getHandle(), value);
	}

	public void setSolutionCount(int value) {
		TransferAnalystParameterNative.jni_SetSolutionCount(getHandle(), value);
	}

	public void setStartPosition(com.torrerio.data.Point2D value) {
		TransferAnalystParameterNative.jni_SetStartPosition(getHandle(), value);
	}

	public void setTravelTime(java.util.Date value) {
		TransferAnalystParameterNative.jni_SetTravelTime(getHandle(), value);
	}

	public void setWalkingRatio(double value) {
		TransferAnalystParameterNative.jni_SetWalkingRatio(getHandle(), value);
	}
}
