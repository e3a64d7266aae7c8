package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SplitterNative {
	private SplitterNative() {
	}

	public static native long jni_New(Scene arg0, String arg1);
}
