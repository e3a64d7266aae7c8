package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ExportSettingTIFNative {
	private ExportSettingTIFNative() {
	}

	public static native void jni_SetExportingGeoTransformFile(long arg0, boolean arg1);

	public static native void jni_SetOverwrite(long arg0, boolean arg1);

	public static native void jni_SetSourceData(long arg0, com.torrerio.data.Dataset arg1);

	public static native void jni_SetTargetFilePath(long arg0, String arg1);

	public static native void jni_SetTargetFileType(long arg0, com.torrerio.data.conversion.FileType arg1);
}
