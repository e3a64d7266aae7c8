package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ImportDataInfosNative {
	private ImportDataInfosNative() {
	}

	public static native int jni_GetCount(long handle);

	public static native Object jni_Get(long handle, int arg0);
}
