package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ImportSettingsNative.
 */
public class ImportSettings extends com.torrerio.data.InternalHandleDisposable {

	public ImportSettings() {
	}

	public void add(ImportSetting arg0) {
		ImportSettingsNative.jni_Add(getHandle(), arg0);
	}
}
