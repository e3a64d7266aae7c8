package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through DataExportNative.
 */
public class DataExport extends com.torrerio.data.InternalHandleDisposable {

	public DataExport() {
	}

	public ExportSettings getExportSettings() {
		return DataExportNative.jni_GetExportSettings(getHandle());
	}

	public ExportResult run() {
		return DataExportNative.jni_Run(getHandle());
	}

	public void setExportSettings(ExportSettings value) {
		DataExportNative.jni_SetExportSettings(getHandle(), value);
	}
}
