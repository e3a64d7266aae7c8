package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through ProfileResultNative.
 */
public class ProfileResult extends com.torrerio.data.InternalHandleDisposable {

	public ProfileResult() {
	}

	public com.torrerio.data.GeoLine getProfile() {
		return ProfileResultNative.jni_GetProfile(getHandle());
	}

	public com.torrerio.data.GeoLine getXYCoordinate() {
		return ProfileResultNative.jni_GetXYCoordinate(getHandle());
	}
}
