package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressSearchResultNative {
	private AddressSearchResultNative() {
	}

	public static native int jni_GetCount(long arg0);

	public static native com.torrerio.analyst.addressmatching.AddressMatchResults jni_Get(long arg0, int arg1, int arg2);
}
