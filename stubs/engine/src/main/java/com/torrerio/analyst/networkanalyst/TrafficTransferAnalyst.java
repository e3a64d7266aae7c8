package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TrafficTransferAnalystNative.
 */
public class TrafficTransferAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public TrafficTransferAnalyst() {
	}

	public int[] findLines(int arg0) {
		return TrafficTransferAnalystNative.jni_FindLines(getHandle(), arg0);
	}

	public int[] findStops(int arg0) {
		return TrafficTransferAnalystNative.jni_FindStops(getHandle(), arg0);
	}

	public TrafficTransferAnalystResult findTransferPath(TrafficTransferAnalystParameter arg0) {
		return TrafficTransferAnalystNative.jni_FindTransferPath(getHandle(), arg0);
	}

	public boolean loadModel() {
		return TrafficTransferAnalystNative.jni_LoadModel(getHandle());
	}

	public void setAnalystSetting(TrafficTransferAnalystSetting value) {
		TrafficTransferAnalystNative.jni_SetAnalystSetting(getHandle(), value);
	}
}
