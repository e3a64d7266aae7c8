package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferGuideItemNative {
	private TransferGuideItemNative() {
	}

	public static native double jni_GetDistance(long handle);

	public static native int jni_GetEndStopID(long handle);

	public static native String jni_GetEndStopName(long handle);

	public static native int jni_GetLineID(long handle);

	public static native String jni_GetLineName(long handle);

	public static native int jni_GetStartStopID(long handle);

	public static native String jni_GetStartStopName(long handle);

	public static native double jni_GetWeight(long handle);
}
