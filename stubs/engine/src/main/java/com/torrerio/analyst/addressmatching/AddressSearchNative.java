package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressSearchNative {
	private AddressSearchNative() {
	}

	public static native com.torrerio.data.PrjCoordSys jni_GetPrjCoordSys(long arg0);

	public static native com.torrerio.analyst.addressmatching.AddressSearchSetting jni_GetSetting(long arg0);

	public static native boolean jni_IsValidLowestGroupName(long arg0, String arg1);

	public static native boolean jni_IsValidSecondaryGroupName(long arg0, String arg1);

	public static native boolean jni_IsValidTopGroupName(long arg0, String arg1);

	public static native com.torrerio.analyst.addressmatching.AddressSearchResult jni_Match(long arg0, String arg1, com.torrerio.analyst.addressmatching.AddressSearchSetting arg2);

	public static native com.torrerio.analyst.addressmatching.AddressSearchResult jni_Match(long arg0, com.torrerio.data.GeoPoint arg1, double arg2, com.torrerio.analyst.addressmatching.AddressSearchSetting arg3);

	public static native void jni_SetSetting(long arg0, com.torrerio.analyst.addressmatching.AddressSearchSetting arg1);
}
