package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SupplyResultNative {
	private SupplyResultNative() {
	}

	public static native double jni_GetActualResourceValue(long handle);

	public static native double jni_GetAverageWeight(long handle);

	public static native int jni_GetDemandCount(long handle);

	public static native int jni_GetID(long handle);

	public static native double jni_GetMaxWeight(long handle);

	public static native double jni_GetResourceValue(long handle);

	public static native double jni_GetTotalWeights(long handle);

	public static native SupplyCenterType jni_GetType(long handle);
}
