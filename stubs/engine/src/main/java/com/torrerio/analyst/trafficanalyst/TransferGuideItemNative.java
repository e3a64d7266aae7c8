package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TransferGuideItemNative {
	private TransferGuideItemNative() {
	}

	public static native double jni_GetDistance(long handle);

	public static native String jni_GetEndAliasName(long handle);

	public static native int jni_GetEndIndex(long handle);

	public static native String jni_GetEndName(long handle);

	public static native com.torrerio.data.Point2D jni_GetEndPosition(long handle);

	public static native double jni_GetFare(long handle);

	public static native String jni_GetLineAliasName(long handle);

	public static native String jni_GetLineName(long handle);

	public static native int jni_GetLineType(long handle);

	public static native int jni_GetPassStopCount(long handle);

	public static native com.torrerio.data.Geometry jni_GetRoute(long handle);

	public static native String jni_GetStartAliasName(long handle);

	public static native int jni_GetStartIndex(long handle);

	public static native String jni_GetStartName(long handle);

	public static native com.torrerio.data.Point2D jni_GetStartPosition(long handle);

	public static native double jni_GetTime(long handle);

	public static native boolean jni_IsWalking(long handle);
}
