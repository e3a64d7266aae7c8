package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ExportResultNative.
 */
public class ExportResult extends com.torrerio.data.InternalHandleDisposable {

	public ExportResult() {
	}

	public Object getFailedSettings() {
		return ExportResultNative.jni_GetFailedSettings(getHandle());
	}

	public Object getSucceedSettings() {
		return ExportResultNative.jni_GetSucceedSettings(getHandle());
	}
}
