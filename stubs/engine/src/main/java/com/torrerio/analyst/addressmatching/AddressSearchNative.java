package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressSearchNative {
	private AddressSearchNative() {
	}

	public static native com.torrerio.data.PrjCoordSys jni_GetPrjCoordSys(long handle);

	public static native AddressSearchSetting jni_GetSetting(long handle);

	public static native boolean jni_IsValidLowestGroupName(long handle, String arg0);

	public static native boolean jni_IsValidSecondaryGroupName(long handle, String arg0);

	public static native boolean jni_IsValidTopGroupName(long handle, String arg0);

	public static native AddressSearchResult jni_Match(long handle, String arg0, AddressSearchSetting arg1);

	public static native AddressSearchResult jni_Match(long handle, com.torrerio.data.GeoPoint arg0, double arg1, AddressSearchSetting arg2);

	public static native void jni_SetSetting(long handle, AddressSearchSetting value);
}
