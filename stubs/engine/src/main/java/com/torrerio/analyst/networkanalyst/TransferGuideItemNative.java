package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferGuideItemNative {
	private TransferGuideItemNative() {
	}

	public static native Object jni_GetDistance(long handle);

	public static native Object jni_GetEndStopID(long handle);

	public static native Object jni_GetEndStopName(long handle);

	public static native Object jni_GetLineID(long handle);

	public static native Object jni_GetLineName(long handle);

	public static native Object jni_GetStartStopID(long handle);

	public static native Object jni_GetStartStopName(long handle);

	public static native Object jni_GetWeight(long handle);
}
