package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TrafficTransferAnalystResultNative {
	private TrafficTransferAnalystResultNative() {
	}

	public static native TransferGuide[] jni_GetTransferGuides(long handle);
}
