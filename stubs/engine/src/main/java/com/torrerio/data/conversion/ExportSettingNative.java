package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ExportSettingNative {
	private ExportSettingNative() {
	}

	public static native FileType[] jni_GetSupportedFileType(long handle);

	public static native void jni_SetSourceData(long handle, com.torrerio.data.Dataset value);

	public static native void jni_SetTargetFilePath(long handle, String value);

	public static native void jni_SetTargetFileType(long handle, FileType value);
}
