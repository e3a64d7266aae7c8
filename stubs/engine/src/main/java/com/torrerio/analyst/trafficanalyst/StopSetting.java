package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through StopSettingNative.
 */
public class StopSetting extends com.torrerio.data.InternalHandleDisposable {

	public StopSetting() {
	}

	public void setAliasField(String value) {
		StopSettingNative.jni_SetAliasField(getHandle(), value);
	}

	public void setDataset(com.torrerio.data.DatasetVector value) {
		StopSettingNative.jni_SetDataset(getHandle(), value);
	}

	public void setNameField(String value) {
		StopSettingNative.jni_SetNameField(getHandle(), value);
	}

	public void setStopIDField(String value) {
		StopSettingNative.jni_SetStopIDField(getHandle(), value);
	}
}
