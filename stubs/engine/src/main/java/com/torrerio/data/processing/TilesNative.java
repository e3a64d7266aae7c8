package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TilesNative {
	private TilesNative() {
	}

	public static native int jni_GetCount(long handle);

	public static native Tile jni_Get(long handle, int arg0);

	public static native long jni_New(long handle);
}
