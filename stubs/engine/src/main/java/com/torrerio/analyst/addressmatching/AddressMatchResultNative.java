package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressMatchResultNative {
	private AddressMatchResultNative() {
	}

	public static native String jni_GetAddress(long arg0);

	public static native com.torrerio.data.Point2D jni_GetLocation(long arg0);

	public static native String jni_GetLowestGroupName(long arg0);

	public static native double jni_GetScore(long arg0);

	public static native String jni_GetSecondaryGroupName(long arg0);

	public static native String jni_GetTopGroupName(long arg0);
}
