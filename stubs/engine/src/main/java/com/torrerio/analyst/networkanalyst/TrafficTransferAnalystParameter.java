package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TrafficTransferAnalystParameterNative.
 */
public class TrafficTransferAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public TrafficTransferAnalystParameter() {
	}

	public void setEndStopID(int arg0) {
		TrafficTransferAnalystParameterNative.jni_SetEndStopID(getHandle(), arg0);
	}

	public void setMaxTransferGuideCount(int arg0) {
		TrafficTransferAnalystParameterNative.jni_SetMaxTransferGuideCount(getHandle(), arg0);
	}

	public void setStartStopID(int arg0) {
		TrafficTransferAnalystParameterNative.jni_SetStartStopID(getHandle(), arg0);
	}

	public void setWeightField(String arg0) {
		TrafficTransferAnalystParameterNative.jni_SetWeightField(getHandle(), arg0);
	}
}
