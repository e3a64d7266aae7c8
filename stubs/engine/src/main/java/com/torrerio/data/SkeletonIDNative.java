package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SkeletonIDNative {
	private SkeletonIDNative() {
	}

	public static native int jni_GetLODIndex(long handle);

	public static native int jni_GetSkeletonIndex(long handle);
}
