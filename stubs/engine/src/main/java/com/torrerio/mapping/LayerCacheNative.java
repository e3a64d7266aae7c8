package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerCacheNative {
	private LayerCacheNative() {
	}

	public static native String jni_GetConnectionInfo(long handle);

	public static native String jni_GetCurrentVersion(long handle);

	public static native String[] jni_GetDescriptions(long handle);

	public static native boolean jni_GetEffectsEnable(long handle);

	public static native int jni_GetEffectsTime(long handle);

	public static native String[] jni_GetVersions(long handle);

	public static native boolean jni_IsLayerCacheNative(long handle);

	public static native void jni_SetConnectionInfo(long handle, String info);

	public static native void jni_SetCurrentVersion(long handle, String version);

	public static native void jni_SetEffectsEnable(long handle, boolean effectsEnable);

	public static native void jni_SetEffectsTime(long handle, int time);
}
