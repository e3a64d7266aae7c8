package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ExportSettingTIFNative.
 */
public class ExportSettingTIF extends ExportSetting {

	public ExportSettingTIF() {
	}

	public void setExportingGeoTransformFile(boolean value) {
		ExportSettingTIFNative.jni_SetExportingGeoTransformFile(getHandle(), value);
	}

	public void setOverwrite(boolean value) {
		ExportSettingTIFNative.jni_SetOverwrite(getHandle(), value);
	}

	public void setSourceData(com.torrerio.data.Dataset value) {
		ExportSettingTIFNative.jni_SetSourceData(getHandle(), value);
	}

	public void setTargetFilePath(String value) {
		ExportSettingTIFNative.jni_SetTargetFilePath(getHandle(), value);
	}

	public void setTargetFileType(FileType value) {
		ExportSettingTIFNative.jni_SetTargetFileType(getHandle(), value);
	}
}
