package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Layer3DVectorFileNative {
	private Layer3DVectorFileNative() {
	}

	public static native com.torrerio.data.GeoStyle3D jni_GetStyle(long handle);
}
