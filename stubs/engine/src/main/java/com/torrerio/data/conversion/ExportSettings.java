package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ExportSettingsNative.
 */
public class ExportSettings extends com.torrerio.data.InternalHandleDisposable {

	public ExportSettings() {
	}

	public void add(ExportSetting arg0) {
		ExportSettingsNative.jni_Add(getHandle(), arg0);
	}
}
