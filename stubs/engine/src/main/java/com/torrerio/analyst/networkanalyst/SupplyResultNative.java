package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SupplyResultNative {
	private SupplyResultNative() {
	}

	public static native Object jni_GetActualResourceValue(long arg0);

	public static native Object jni_GetAverageWeight(long arg0);

	public static native Object jni_GetDemandCount(long arg0);

	public static native Object jni_GetID(long arg0);

	public static native Object jni_GetMaxWeight(long arg0);

	public static native Object jni_GetResourceValue(long arg0);

	public static native Object jni_GetTotalWeights(long arg0);

	public static native com.torrerio.analyst.networkanalyst.SupplyCenterType jni_GetType(long arg0);
}
