package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferGuideItemNative.
 */
public class TransferGuideItem extends com.torrerio.data.InternalHandleDisposable {

	public TransferGuideItem() {
	}

	public double getDistance() {
		return TransferGuideItemNative.jni_GetDistance(getHandle());
	}

	public String getEndAliasName() {
		return TransferGuideItemNative.jni_GetEndAliasName(getHandle());
	}

	public int getEndIndex() {
		return TransferGuideItemNative.jni_GetEndIndex(getHandle());
	}

	public String getEndName() {
		return TransferGuideItemNative.jni_GetEndName(getHandle());
	}

	public com.torrerio.data.Point2D getEndPosition() {
		return TransferGuideItemNative.jni_GetEndPosition(getHandle());
	}

	public double getFare() {
		return TransferGuideItemNative.jni_GetFare(getHandle());
	}

	public String getLineAliasName() {
		return TransferGuideItemNative.jni_GetLineAliasName(getHandle());
	}

	public String getLineName() {
		return TransferGuideItemNative.jni_GetLineName(getHandle());
	}

	public int getLineType() {
		return TransferGuideItemNative.jni_GetLineType(getHandle());
	}

	public int getPassStopCount() {
		return TransferGuideItemNative.jni_GetPassStopCount(getHandle());
	}

	public com.torrerio.data.Geometry getRoute() {
		return TransferGuideItemNative.jni_GetRoute(getHandle());
	}

	public String getStartAliasName() {
		return TransferGuideItemNative.jni_GetStartAliasName(getHandle());
	}

	public int getStartIndex() {
		return TransferGuideItemNative.jni_GetStartIndex(getHandle());
	}

	public String getStartName() {
		return TransferGuideItemNative.jni_GetStartName(getHandle());
	}

	public com.torrerio.data.Point2D getStartPosition() {
		return TransferGuideItemNative.jni_GetStartPosition(getHandle());
	}

	public double getTime() {
		return TransferGuideItemNative.jni_GetTime(getHandle());
	}

	public boolean isWalking() {
		return TransferGuideItemNative.jni_IsWalking(getHandle());
	}
}
