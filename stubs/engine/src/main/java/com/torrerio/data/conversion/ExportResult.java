package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ExportResultNative.
 */
public class ExportResult extends com.torrerio.data.InternalHandleDisposable {

	public ExportResult() {
	}

	public ExportSetting[] getFailedSettings() {
		return ExportResultNative.jni_GetFailedSettings(getHandle());
	}

	public ExportSetting[] getSucceedSettings() {
		return ExportResultNative.jni_GetSucceedSettings(getHandle());
	}
}
