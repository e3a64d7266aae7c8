package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: engine work goes through AddressSearchSettingNative.
 */
public class AddressSearchSetting extends com.torrerio.data.InternalHandleDisposable {

	public AddressSearchSetting() {
	}

	public void setLocationReturn(boolean value) {
		AddressSearchSettingNative.jni_SetLocationReturn(getHandle(), value);
	}

	public void setLowestGroupName(String value) {
		AddressSearchSettingNative.jni_SetLowestGroupName(getHandle(), value);
	}

	public void setMaxResultCount(int value) {
		AddressSearchSettingNative.jni_SetMaxResultCount(getHandle(), value);
	}

	public void setSearchDirectory(String value) {
		AddressSearchSettingNative.jni_SetSearchDirectory(getHandle(), value);
	}

	public void setSecondaryGroupName(String value) {
		AddressSearchSettingNative.jni_SetSecondaryGroupName(getHandle(), value);
	}

	public void setTopGroupName(String value) {
		AddressSearchSettingNative.jni_SetTopGroupName(getHandle(), value);
	}
}
