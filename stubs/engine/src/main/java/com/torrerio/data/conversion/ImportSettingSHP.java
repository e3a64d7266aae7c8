package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ImportSettingSHPNative.
 */
public class ImportSettingSHP extends ImportSetting {

	public ImportSettingSHP() {
	}

	public ImportSettingSHP(String arg0, com.torrerio.data.Datasource arg1) {
		setHandle(ImportSettingSHPNative.jni_New(arg0, arg1), true);
	}

	public void setImportEmptyDataset(boolean value) {
		ImportSettingSHPNative.jni_SetImportEmptyDataset(getHandle(), value);
	}

	public void setImportMode(ImportMode value) {
		ImportSettingSHPNative.jni_SetImportMode(getHandle(), value);
	}

	public void setTargetDatasetName(String value) {
		ImportSettingSHPNative.jni_SetTargetDatasetName(getHandle(), value);
	}
}
