package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InternalResourceNative {
	private InternalResourceNative() {
	}

	public static native String jni_LoadString(String arg0, String arg1, String arg2);
}
