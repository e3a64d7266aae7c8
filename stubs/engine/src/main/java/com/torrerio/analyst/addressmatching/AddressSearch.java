package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: engine work goes through AddressSearchNative.
 */
public class AddressSearch extends com.torrerio.data.InternalHandleDisposable {

	public AddressSearch() {
	}

	public com.torrerio.data.PrjCoordSys getPrjCoordSys() {
		return AddressSearchNative.jni_GetPrjCoordSys(getHandle());
	}

	public AddressSearchSetting getSetting() {
		return AddressSearchNative.jni_GetSetting(getHandle());
	}

	public boolean isValidLowestGroupName(String arg0) {
		return AddressSearchNative.jni_IsValidLowestGroupName(getHandle(), arg0);
	}

	public boolean isValidSecondaryGroupName(String arg0) {
		return AddressSearchNative.jni_IsValidSecondaryGroupName(getHandle(), arg0);
	}

	public boolean isValidTopGroupName(String arg0) {
		return AddressSearchNative.jni_IsValidTopGroupName(getHandle(), arg0);
	}

	public AddressSearchResult match(com.torrerio.data.GeoPoint arg0, double arg1, AddressSearchSetting arg2) {
		return AddressSearchNative.jni_Match(getHandle(), arg0, arg1, arg2);
	}

	public AddressSearchResult match(String arg0, AddressSearchSetting arg1) {
		return AddressSearchNative.jni_Match(getHandle(), arg0, arg1);
	}

	public void setSetting(AddressSearchSetting value) {
		AddressSearchNative.jni_SetSetting(getHandle(), value);
	}
}
