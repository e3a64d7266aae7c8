package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GridTerrainCacheInfoNative {
	private GridTerrainCacheInfoNative() {
	}

	public static native void jni_Delete(long handle);

	public static native boolean jni_Load(long handle, String filename);

	public static native long jni_New();
}
