package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: engine work goes through AddressLoadSettingNative.
 */
public class AddressLoadSetting extends com.torrerio.data.InternalHandleDisposable {

	public AddressLoadSetting() {
	}

	public void addDataset(com.torrerio.data.DatasetVector arg0) {
		AddressLoadSettingNative.jni_AddDataset(getHandle(), arg0);
	}

	public void addIndexField(String arg0) {
		AddressLoadSettingNative.jni_AddIndexField(getHandle(), arg0);
	}

	public void setBINDistance(double arg0) {
		AddressLoadSettingNative.jni_SetBINDistance(getHandle(), arg0);
	}

	public void setDictionaryFile(String arg0) {
		AddressLoadSettingNative.jni_SetDictionaryFile(getHandle(), arg0);
	}

	public void setLoadDirectory(String arg0) {
		AddressLoadSettingNative.jni_SetLoadDirectory(getHandle(), arg0);
	}

	public void setLoadPoint(boolean arg0) {
		AddressLoadSettingNative.jni_SetLoadPoint(getHandle(), arg0);
	}

	public void setLowestGroupField(String arg0) {
		AddressLoadSettingNative.jni_SetLowestGroupField(getHandle(), arg0);
	}

	public void setSecondaryGroupField(String arg0) {
		AddressLoadSettingNative.jni_SetSecondaryGroupField(getHandle(), arg0);
	}

	public void setTopGroupField(String arg0) {
		AddressLoadSettingNative.jni_SetTopGroupField(getHandle(), arg0);
	}

	public void setTraditional(boolean arg0) {
		AddressLoadSettingNative.jni_SetTraditional(getHandle(), arg0);
	}
}
