package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ProfileResultNative {
	private ProfileResultNative() {
	}

	public static native com.torrerio.data.GeoLine jni_GetProfile(long handle);

	public static native com.torrerio.data.GeoLine jni_GetXYCoordinate(long handle);
}
