package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RangeDomainNative {
	private RangeDomainNative() {
	}

	public static native int jni_GetRangeCount(long handle);

	public static native RangeInfo[] jni_GetRangeInfos(long handle);
}
