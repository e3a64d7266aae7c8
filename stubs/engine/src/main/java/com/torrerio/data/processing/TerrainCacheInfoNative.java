package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TerrainCacheInfoNative {
	private TerrainCacheInfoNative() {
	}

	public static native String jni_GetConnectionInfo(long arg0);

	public static native java.util.ArrayList jni_GetSubCacheInfos(long arg0);

	public static native Object jni_GetType(long arg0);

	public static native boolean jni_IsValid(long arg0);

	public static native boolean jni_Load(long arg0, String arg1);
}
