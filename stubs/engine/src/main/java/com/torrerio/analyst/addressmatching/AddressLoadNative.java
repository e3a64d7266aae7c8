package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressLoadNative {
	private AddressLoadNative() {
	}

	public static native void jni_Load(long arg0, boolean arg1);

	public static native void jni_SetSetting(long arg0, com.torrerio.analyst.addressmatching.AddressLoadSetting arg1);
}
