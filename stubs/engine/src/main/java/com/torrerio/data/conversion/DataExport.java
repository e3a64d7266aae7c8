package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through DataExportNative.
 */
public class DataExport extends com.torrerio.data.InternalHandleDisposable {

	public DataExport() {
	}

	public Object getExportSettings() {
		return DataExportNative.jni_GetExportSettings(getHandle());
	}

	public com.torrerio.data.conversion.ExportResult run() {
		return DataExportNative.jni_Run(getHandle());
	}

	public void setExportSettings(com.torrerio.data.conversion.ExportSettings arg0) {
		DataExportNative.jni_SetExportSettings(getHandle(), arg0);
	}
}
