package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DataImportNative {
	private DataImportNative() {
	}

	public static native ImportSettings jni_GetImportSettings(long handle);

	public static native ImportResult jni_Run(long handle);
}
