package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: engine work goes through AddressSearchSettingNative.
 */
public class AddressSearchSetting extends com.torrerio.data.InternalHandleDisposable {

	public AddressSearchSetting() {
	}

	public void setLocationReturn(boolean arg0) {
		AddressSearchSettingNative.jni_SetLocationReturn(getHandle(), arg0);
	}

	public void setLowestGroupName(String arg0) {
		AddressSearchSettingNative.jni_SetLowestGroupName(getHandle(), arg0);
	}

	public void setMaxResultCount(int arg0) {
		AddressSearchSettingNative.jni_SetMaxResultCount(getHandle(), arg0);
	}

	public void setSearchDirectory(String arg0) {
		AddressSearchSettingNative.jni_SetSearchDirectory(getHandle(), arg0);
	}

	public void setSecondaryGroupName(String arg0) {
		AddressSearchSettingNative.jni_SetSecondaryGroupName(getHandle(), arg0);
	}

	public void setTopGroupName(String arg0) {
		AddressSearchSettingNative.jni_SetTopGroupName(getHandle(), arg0);
	}
}
