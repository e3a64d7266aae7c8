package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ImportSettingNative.
 */
public class ImportSetting extends com.torrerio.data.InternalHandleDisposable {

	public ImportSetting() {
	}

	public String getTargetDatasetName() {
		return ImportSettingNative.jni_GetTargetDatasetName(getHandle());
	}
}
