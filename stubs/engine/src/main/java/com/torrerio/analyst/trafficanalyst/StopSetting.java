package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through StopSettingNative.
 */
public class StopSetting extends com.torrerio.data.InternalHandleDisposable {

	public StopSetting() {
	}

	public void setAliasField(String arg0) {
		StopSettingNative.jni_SetAliasField(getHandle(), arg0);
	}

	public void setDataset(com.torrerio.data.DatasetVector arg0) {
		StopSettingNative.jni_SetDataset(getHandle(), arg0);
	}

	public void setNameField(String arg0) {
		StopSettingNative.jni_SetNameField(getHandle(), arg0);
	}

	public void setStopIDField(String arg0) {
		StopSettingNative.jni_SetStopIDField(getHandle(), arg0);
	}
}
