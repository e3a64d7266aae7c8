package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: engine work goes through ExportSettingNative.
 */
public class ExportSetting extends com.torrerio.data.InternalHandleDisposable {

	public ExportSetting() {
	}

	public com.torrerio.data.conversion.FileType[] getSupportedFileType() {
		return ExportSettingNative.jni_GetSupportedFileType(getHandle());
	}

	public void setSourceData(com.torrerio.data.Dataset arg0) {
		ExportSettingNative.jni_SetSourceData(getHandle(), arg0);
	}

	public void setTargetFilePath(String arg0) {
		ExportSettingNative.jni_SetTargetFilePath(getHandle(), arg0);
	}

	public void setTargetFileType(com.torrerio.data.conversion.FileType arg0) {
		ExportSettingNative.jni_SetTargetFileType(getHandle(), arg0);
	}
}
