package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LatLonGridNative {
	private LatLonGridNative() {
	}

	public static native boolean jni_IsTextVisible(long handle);

	public static native boolean jni_IsVisible(long handle);

	public static native long jni_New(Scene arg0);
}
