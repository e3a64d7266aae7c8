package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ExportSettingTIFNative {
	private ExportSettingTIFNative() {
	}

	public static native void jni_SetExportingGeoTransformFile(long handle, boolean value);

	public static native void jni_SetOverwrite(long handle, boolean value);

	public static native void jni_SetSourceData(long handle, com.torrerio.data.Dataset value);

	public static native void jni_SetTargetFilePath(long handle, String value);

	public static native void jni_SetTargetFileType(long handle, FileType value);
}
