package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoStyleNative {
	private GeoStyleNative() {
	}

	public static native com.torrerio.data.GeoStyle jni_CreateInstance(long arg0);

	public static native void jni_MakeSureNativeObjectLive(long arg0);
}
