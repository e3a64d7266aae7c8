package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ExportResultNative {
	private ExportResultNative() {
	}

	public static native ExportSetting[] jni_GetFailedSettings(long handle);

	public static native ExportSetting[] jni_GetSucceedSettings(long handle);
}
