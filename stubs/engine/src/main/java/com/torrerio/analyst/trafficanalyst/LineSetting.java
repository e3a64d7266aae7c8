package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through LineSettingNative.
 */
public class LineSetting extends com.torrerio.data.InternalHandleDisposable {

	public LineSetting() {
	}

	public void setAliasField(String arg0) {
		LineSettingNative.jni_SetAliasField(getHandle(), arg0);
	}

	public void setDataset(com.torrerio.data.DatasetVector arg0) {
		LineSettingNative.jni_SetDataset(getHandle(), arg0);
	}

	public void setFirstTimeField(String arg0) {
		LineSettingNative.jni_SetFirstTimeField(getHandle(), arg0);
	}

	public void setIntervalField(String arg0) {
		LineSettingNative.jni_SetIntervalField(getHandle(), arg0);
	}

	public void setLastTimeField(String arg0) {
		LineSettingNative.jni_SetLastTimeField(getHandle(), arg0);
	}

	public void setLengthField(String arg0) {
		LineSettingNative.jni_SetLengthField(getHandle(), arg0);
	}

	public void setLineIDField(String arg0) {
		LineSettingNative.jni_SetLineIDField(getHandle(), arg0);
	}

	public void setLineTypeField(String arg0) {
		LineSettingNative.jni_SetLineTypeField(getHandle(), arg0);
	}

	public void setNameField(String arg0) {
		LineSettingNative.jni_SetNameField(getHandle(), arg0);
	}

	public void setSpeedField(String arg0) {
		LineSettingNative.jni_SetSpeedField(getHandle(), arg0);
	}
}
