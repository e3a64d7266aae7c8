package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InternalRealspaceResourceNative {
	private InternalRealspaceResourceNative() {
	}

	public static native String jni_LoadString(String arg0, String arg1, String arg2);
}
