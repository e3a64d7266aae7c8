package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ExportSettingNative.
 */
public class ExportSetting extends com.torrerio.data.InternalHandleDisposable {

	public ExportSetting() {
	}

	public FileType[] getSupportedFileType() {
		return ExportSettingNative.jni_GetSupportedFileType(getHandle());
	}

	public void setSourceData(com.torrerio.data.Dataset value) {
		ExportSettingNative.jni_SetSourceData(getHandle(), value);
	}

	public void setTargetFilePath(String value) {
		ExportSettingNative.jni_SetTargetFilePath(getHandle(), value);
	}

	public void setTargetFileType(FileType value) {
		ExportSettingNative.jni_SetTargetFileType(getHandle(), value);
	}
}
