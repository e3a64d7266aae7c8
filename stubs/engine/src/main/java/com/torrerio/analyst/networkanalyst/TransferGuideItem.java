package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferGuideItemNative.
 */
public class TransferGuideItem extends com.torrerio.data.InternalHandleDisposable {

	public TransferGuideItem() {
	}

	public Object getDistance() {
		return TransferGuideItemNative.jni_GetDistance(getHandle());
	}

	public Object getEndStopID() {
		return TransferGuideItemNative.jni_GetEndStopID(getHandle());
	}

	public Object getEndStopName() {
		return TransferGuideItemNative.jni_GetEndStopName(getHandle());
	}

	public Object getLineID() {
		return TransferGuideItemNative.jni_GetLineID(getHandle());
	}

	public Object getLineName() {
		return TransferGuideItemNative.jni_GetLineName(getHandle());
	}

	public Object getStartStopID() {
		return TransferGuideItemNative.jni_GetStartStopID(getHandle());
	}

	public Object getStartStopName() {
		return TransferGuideItemNative.jni_GetStartStopName(getHandle());
	}

	public Object getWeight() {
		return TransferGuideItemNative.jni_GetWeight(getHandle());
	}
}
