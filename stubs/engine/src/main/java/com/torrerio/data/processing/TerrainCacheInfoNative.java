package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TerrainCacheInfoNative {
	private TerrainCacheInfoNative() {
	}

	public static native String jni_GetConnectionInfo(long handle);

	public static native java.util.ArrayList jni_GetSubCacheInfos(long handle);

	public static native Object jni_GetType(long handle);

	public static native boolean jni_IsValid(long handle);

	public static native boolean jni_Load(long handle, String arg0);
}
