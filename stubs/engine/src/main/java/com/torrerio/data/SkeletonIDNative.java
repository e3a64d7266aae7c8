package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SkeletonIDNative {
	private SkeletonIDNative() {
	}

	public static native int jni_GetLODIndex(long arg0);

	public static native int jni_GetSkeletonIndex(long arg0);
}
