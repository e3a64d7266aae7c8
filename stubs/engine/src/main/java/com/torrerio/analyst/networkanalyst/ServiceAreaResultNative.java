package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ServiceAreaResultNative {
	private ServiceAreaResultNative() {
	}

	public static native com.torrerio.data.GeoRegion[] jni_GetServiceRegions(long handle);

	public static native int[] jni_GetServiceRouteCounts(long handle);
}
