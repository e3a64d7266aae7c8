package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ImportSettingNative {

	private ImportSettingNative() {
	}

	public static native String jni_GetTargetDatasetName(long handle);
}
