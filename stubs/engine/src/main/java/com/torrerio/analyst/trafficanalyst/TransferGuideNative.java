package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferGuideNative {
	private TransferGuideNative() {
	}

	public static native int jni_GetCount(long arg0);

	public static native double jni_GetTotalDistance(long arg0);

	public static native int jni_GetTransferCount(long arg0);

	public static native com.torrerio.analyst.trafficanalyst.TransferGuideItem jni_Get(long arg0, int arg1);
}
