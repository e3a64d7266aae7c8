package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TrafficTransferAnalystNative.
 */
public class TrafficTransferAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public TrafficTransferAnalyst() {
	}

	public int[] findLines(int stopID) {
		return TrafficTransferAnalystNative.jni_FindLines(getHandle(), stopID);
	}

	public int[] findStops(int lineID) {
		return TrafficTransferAnalystNative.jni_FindStops(getHandle(), lineID);
	}

	public TrafficTransferAnalystResult findTransferPath(TrafficTransferAnalystParameter trafficTransferAnalystParameter) {
		return TrafficTransferAnalystNative.jni_FindTransferPath(getHandle(), trafficTransferAnalystParameter);
	}

	public boolean loadModel() {
		return TrafficTransferAnalystNative.jni_LoadModel(getHandle());
	}

	public void setAnalystSetting(TrafficTransferAnalystSetting value) {
		TrafficTransferAnalystNative.jni_SetAnalystSetting(getHandle(), value);
	}
}
