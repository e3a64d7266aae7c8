package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferGuideItemNative.
 */
public class TransferGuideItem extends com.torrerio.data.InternalHandleDisposable {

	public TransferGuideItem() {
	}

	public double getDistance() {
		return TransferGuideItemNative.jni_GetDistance(getHandle());
	}

	public int getEndStopID() {
		return TransferGuideItemNative.jni_GetEndStopID(getHandle());
	}

	public String getEndStopName() {
		return TransferGuideItemNative.jni_GetEndStopName(getHandle());
	}

	public int getLineID() {
		return TransferGuideItemNative.jni_GetLineID(getHandle());
	}

	public String getLineName() {
		return TransferGuideItemNative.jni_GetLineName(getHandle());
	}

	public int getStartStopID() {
		return TransferGuideItemNative.jni_GetStartStopID(getHandle());
	}

	public String getStartStopName() {
		return TransferGuideItemNative.jni_GetStartStopName(getHandle());
	}

	public double getWeight() {
		return TransferGuideItemNative.jni_GetWeight(getHandle());
	}
}
