package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferGuideNative.
 */
public class TransferGuide extends com.torrerio.data.InternalHandleDisposable {

	public TransferGuide() {
	}

	public int getCount() {
		return TransferGuideNative.jni_GetCount(getHandle());
	}

	public double getTotalDistance() {
		return TransferGuideNative.jni_GetTotalDistance(getHandle());
	}

	public double getTotalWeight() {
		return TransferGuideNative.jni_GetTotalWeight(getHandle());
	}

	public TransferGuideItem get(int arg0) {
		return TransferGuideNative.jni_Get(getHandle(), arg0);
	}
}
