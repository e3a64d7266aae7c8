package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressLoadNative {
	private AddressLoadNative() {
	}

	public static native void jni_Load(long handle, boolean arg0);

	public static native void jni_SetSetting(long handle, AddressLoadSetting value);
}
