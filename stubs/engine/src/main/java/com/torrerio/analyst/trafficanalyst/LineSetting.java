package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through LineSettingNative.
 */
public class LineSetting extends com.torrerio.data.InternalHandleDisposable {

	public LineSetting() {
	}

	public void setAliasField(String value) {
		LineSettingNative.jni_SetAliasField(getHandle(), value);
	}

	public void setDataset(com.torrerio.data.DatasetVector value) {
		LineSettingNative.jni_SetDataset(getHandle(), value);
	}

	public void setFirstTimeField(String value) {
		LineSettingNative.jni_SetFirstTimeField(getHandle(), value);
	}

	public void setIntervalField(String value) {
		LineSettingNative.jni_SetIntervalField(getHandle(), value);
	}

	public void setLastTimeField(String value) {
		LineSettingNative.jni_SetLastTimeField(getHandle(), value);
	}

	public void setLengthField(String value) {
		LineSettingNative.jni_SetLengthField(getHandle(), value);
	}

	public void setLineIDField(String value) {
		LineSettingNative.jni_SetLineIDField(getHandle(), value);
	}

	public void setLineTypeField(String value) {
		LineSettingNative.jni_SetLineTypeField(getHandle(), value);
	}

	public void setNameField(String value) {
		LineSettingNative.jni_SetNameField(getHandle(), value);
	}

	public void setSpeedField(String value) {
		LineSettingNative.jni_SetSpeedField(getHandle(), value);
	}
}
