package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerCacheNative {
	private LayerCacheNative() {
	}

	public static native String jni_GetConnectionInfo(long arg0);

	public static native String jni_GetCurrentVersion(long arg0);

	public static native String[] jni_GetDescriptions(long arg0);

	public static native boolean jni_GetEffectsEnable(long arg0);

	public static native int jni_GetEffectsTime(long arg0);

	public static native String[] jni_GetVersions(long arg0);

	public static native boolean jni_IsLayerCacheNative(long arg0);

	public static native void jni_SetConnectionInfo(long arg0, String arg1);

	public static native void jni_SetCurrentVersion(long arg0, String arg1);

	public static native void jni_SetEffectsEnable(long arg0, boolean arg1);

	public static native void jni_SetEffectsTime(long arg0, int arg1);
}
