package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TrafficTransferAnalystParameterNative.
 */
public class TrafficTransferAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public TrafficTransferAnalystParameter() {
	}

	public void setEndStopID(int value) {
		TrafficTransferAnalystParameterNative.jni_SetEndStopID(getHandle(), value);
	}

	public void setMaxTransferGuideCount(int value) {
		TrafficTransferAnalystParameterNative.jni_SetMaxTransferGuideCount(getHandle(), value);
	}

	public void setPriorLines(int[] value) {
		TrafficTransferAnalystParameterNative.jni_SetPriorLines(getHandle(), value);
	}

	public void setStartStopID(int value) {
		TrafficTransferAnalystParameterNative.jni_SetStartStopID(getHandle(), value);
	}

	public void setWeightField(String value) {
		TrafficTransferAnalystParameterNative.jni_SetWeightField(getHandle(), value);
	}
}
