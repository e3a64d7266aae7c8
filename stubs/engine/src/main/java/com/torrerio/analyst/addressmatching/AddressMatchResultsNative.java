package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressMatchResultsNative {
	private AddressMatchResultsNative() {
	}

	public static native int jni_GetCount(long handle);

	public static native AddressMatchResult jni_Get(long handle, int arg0);
}
