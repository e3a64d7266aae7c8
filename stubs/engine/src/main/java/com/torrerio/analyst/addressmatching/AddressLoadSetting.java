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

	public void addIndexField(String indexField) {
		AddressLoadSettingNative.jni_AddIndexField(getHandle(), indexField);
	}

	public void setBINDistance(double value) {
		AddressLoadSettingNative.jni_SetBINDistance(getHandle(), value);
	}

	public void setDictionaryFile(String value) throws java.io.FileNotFoundException {
		AddressLoadSettingNative.jni_SetDictionaryFile(getHandle(), value);
	}

	public void setLoadDirectory(String value) {
		AddressLoadSettingNative.jni_SetLoadDirectory(getHandle(), value);
	}

	public void setLoadPoint(boolean value) {
		AddressLoadSettingNative.jni_SetLoadPoint(getHandle(), value);
	}

	public void setLowestGroupField(String value) {
		AddressLoadSettingNative.jni_SetLowestGroupField(getHandle(), value);
	}

	public void setSecondaryGroupField(String value) {
		AddressLoadSettingNative.jni_SetSecondaryGroupField(getHandle(), value);
	}

	public void setTopGroupField(String value) {
		AddressLoadSettingNative.jni_SetTopGroupField(getHandle(), value);
	}

	public void setTraditional(boolean value) {
		AddressLoadSettingNative.jni_SetTraditional(getHandle(), value);
	}
}
