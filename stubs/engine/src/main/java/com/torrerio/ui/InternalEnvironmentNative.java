package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InternalEnvironmentNative {
	private InternalEnvironmentNative() {
	}

	public static native void jni_LoadWrapJ();
}
