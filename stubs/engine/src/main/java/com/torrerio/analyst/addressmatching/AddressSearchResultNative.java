package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressSearchResultNative {
	private AddressSearchResultNative() {
	}

	public static native int jni_GetCount(long handle);

	public static native AddressMatchResults jni_Get(long handle, int arg0, int arg1);
}
