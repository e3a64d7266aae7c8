package com.torrerio.analyst.addressmatching;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AddressMatchResultNative {
	private AddressMatchResultNative() {
	}

	public static native String jni_GetAddress(long handle);

	public static native com.torrerio.data.Point2D jni_GetLocation(long handle);

	public static native String jni_GetLowestGroupName(long handle);

	public static native double jni_GetScore(long handle);

	public static native String jni_GetSecondaryGroupName(long handle);

	public static native String jni_GetTopGroupName(long handle);
}
