package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferGuideNative {
	private TransferGuideNative() {
	}

	public static native int jni_GetCount(long handle);

	public static native double jni_GetTotalDistance(long handle);

	public static native double jni_GetTotalWeight(long handle);

	public static native TransferGuideItem jni_Get(long handle, int arg0);
}
