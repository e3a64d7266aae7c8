package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferGuideItemNative {
	private TransferGuideItemNative() {
	}

	public static native double jni_GetDistance(long arg0);

	public static native String jni_GetEndAliasName(long arg0);

	public static native int jni_GetEndIndex(long arg0);

	public static native String jni_GetEndName(long arg0);

	public static native Object jni_GetEndPosition(long arg0);

	public static native double jni_GetFare(long arg0);

	public static native String jni_GetLineAliasName(long arg0);

	public static native String jni_GetLineName(long arg0);

	public static native int jni_GetLineType(long arg0);

	public static native int jni_GetPassStopCount(long arg0);

	public static native com.torrerio.data.Geometry jni_GetRoute(long arg0);

	public static native String jni_GetStartAliasName(long arg0);

	public static native int jni_GetStartIndex(long arg0);

	public static native String jni_GetStartName(long arg0);

	public static native Object jni_GetStartPosition(long arg0);

	public static native double jni_GetTime(long arg0);

	public static native boolean jni_IsWalking(long arg0);
}
