package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through DataImportNative.
 */
public class DataImport extends com.torrerio.data.InternalHandleDisposable {

	public DataImport() {
	}

	public ImportSettings getImportSettings() {
		return DataImportNative.jni_GetImportSettings(getHandle());
	}

	public ImportResult run() {
		return DataImportNative.jni_Run(getHandle());
	}
}
