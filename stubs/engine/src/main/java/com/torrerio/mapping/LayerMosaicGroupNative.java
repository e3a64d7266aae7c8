package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerMosaicGroupNative {
	private LayerMosaicGroupNative() {
	}

	public static native int jni_GetCount(long handle);
}
