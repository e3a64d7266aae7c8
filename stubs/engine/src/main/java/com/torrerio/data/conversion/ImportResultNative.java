package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ImportResultNative {
	private ImportResultNative() {
	}

	public static native String[] jni_GetSucceedDatasetNames(long handle, ImportSettingCSV arg0);

	public static native ImportSetting[] jni_GetSucceedSettings(long handle);
}
