package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ImportResultNative.
 */
public class ImportResult extends com.torrerio.data.InternalHandleDisposable {

	public ImportResult() {
	}

	public String[] getSucceedDatasetNames(ImportSettingCSV arg0) {
		return ImportResultNative.jni_GetSucceedDatasetNames(getHandle(), arg0);
	}

	public ImportSetting[] getSucceedSettings() {
		return ImportResultNative.jni_GetSucceedSettings(getHandle());
	}
}
