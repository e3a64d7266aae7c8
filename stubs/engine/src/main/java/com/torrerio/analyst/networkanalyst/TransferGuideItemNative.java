package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferGuideItemNative {
	private TransferGuideItemNative() {
	}

	public static native Object jni_GetDistance(long arg0);

	public static native Object jni_GetEndStopID(long arg0);

	public static native Object jni_GetEndStopName(long arg0);

	public static native Object jni_GetLineID(long arg0);

	public static native Object jni_GetLineName(long arg0);

	public static native Object jni_GetStartStopID(long arg0);

	public static native Object jni_GetStartStopName(long arg0);

	public static native Object jni_GetWeight(long arg0);
}
