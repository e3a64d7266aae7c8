package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TileNative {
	private TileNative() {
	}

	public static native com.torrerio.data.Rectangle2D jni_GetBounds(long handle);

	public static native int jni_GetColumn(long handle);

	public static native byte[] jni_GetData(long handle);

	public static native int jni_GetRow(long handle);

	public static native double jni_GetScale(long handle);
}
