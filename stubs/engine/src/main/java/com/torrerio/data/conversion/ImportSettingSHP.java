package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ImportSettingSHPNative.
 */
public class ImportSettingSHP extends com.torrerio.data.InternalHandleDisposable {

	public ImportSettingSHP() {
	}

	public ImportSettingSHP(String arg0, com.torrerio.data.Datasource arg1) {
		setHandle(ImportSettingSHPNative.jni_New(arg0, arg1), true);
	}

	public void setImportEmptyDataset(boolean arg0) {
		ImportSettingSHPNative.jni_SetImportEmptyDataset(getHandle(), arg0);
	}

	public void setImportMode(com.torrerio.data.conversion.ImportMode arg0) {
		ImportSettingSHPNative.jni_SetImportMode(getHandle(), arg0);
	}

	public void setTargetDatasetName(String arg0) {
		ImportSettingSHPNative.jni_SetTargetDatasetName(getHandle(), arg0);
	}
}
