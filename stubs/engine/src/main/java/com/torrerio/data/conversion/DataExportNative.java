package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DataExportNative {
	private DataExportNative() {
	}

	public static native ExportSettings jni_GetExportSettings(long handle);

	public static native ExportResult jni_Run(long handle);

	public static native void jni_SetExportSettings(long handle, ExportSettings value);
}
