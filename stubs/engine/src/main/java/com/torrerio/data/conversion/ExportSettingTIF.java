package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ExportSettingTIFNative.
 */
public class ExportSettingTIF extends com.torrerio.data.InternalHandleDisposable {

	public ExportSettingTIF() {
	}

	public void setExportingGeoTransformFile(boolean arg0) {
		ExportSettingTIFNative.jni_SetExportingGeoTransformFile(getHandle(), arg0);
	}

	public void setOverwrite(boolean arg0) {
		ExportSettingTIFNative.jni_SetOverwrite(getHandle(), arg0);
	}

	public void setSourceData(com.torrerio.data.Dataset arg0) {
		ExportSettingTIFNative.jni_SetSourceData(getHandle(), arg0);
	}

	public void setTargetFilePath(String arg0) {
		ExportSettingTIFNative.jni_SetTargetFilePath(getHandle(), arg0);
	}

	public void setTargetFileType(com.torrerio.data.conversion.FileType arg0) {
		ExportSettingTIFNative.jni_SetTargetFileType(getHandle(), arg0);
	}
}
