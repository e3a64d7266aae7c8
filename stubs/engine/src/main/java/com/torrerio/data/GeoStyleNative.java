package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoStyleNative {
	private GeoStyleNative() {
	}

	public static native GeoStyle jni_CreateInstance(long handle);

	public static native void jni_MakeSureNativeObjectLive(long handle);
}
