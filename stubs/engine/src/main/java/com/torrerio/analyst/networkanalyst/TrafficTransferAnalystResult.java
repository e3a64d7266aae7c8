package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TrafficTransferAnalystResultNative.
 */
public class TrafficTransferAnalystResult extends com.torrerio.data.InternalHandleDisposable {

	public TrafficTransferAnalystResult() {
	}

	public TransferGuide[] getTransferGuides() {
		return TrafficTransferAnalystResultNative.jni_GetTransferGuides(getHandle());
	}
}
