package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: engine work goes through AddressMatchResultNative.
 */
public class AddressMatchResult extends com.torrerio.data.InternalHandleDisposable {

	public AddressMatchResult() {
	}

	public String getAddress() {
		return AddressMatchResultNative.jni_GetAddress(getHandle());
	}

	public com.torrerio.data.Point2D getLocation() {
		return AddressMatchResultNative.jni_GetLocation(getHandle());
	}

	public String getLowestGroupName() {
		return AddressMatchResultNative.jni_GetLowestGroupName(getHandle());
	}

	public double getScore() {
		return AddressMatchResultNative.jni_GetScore(getHandle());
	}

	public String getSecondaryGroupName() {
		return AddressMatchResultNative.jni_GetSecondaryGroupName(getHandle());
	}

	public String getTopGroupName() {
		return AddressMatchResultNative.jni_GetTopGroupName(getHandle());
	}
}
