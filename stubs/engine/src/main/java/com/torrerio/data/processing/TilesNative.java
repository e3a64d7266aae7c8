package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TilesNative {
	private TilesNative() {
	}

	public static native int jni_GetCount(long arg0);

	public static native com.torrerio.data.processing.Tile jni_Get(long arg0, int arg1);

	public static native long jni_New(long arg0);
}
