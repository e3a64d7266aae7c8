package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LocationAnalystResultNative {
	private LocationAnalystResultNative() {
	}

	public static native DemandResult[] jni_GetDemandResults(long handle);

	public static native SupplyResult[] jni_GetSupplyResults(long handle);
}
