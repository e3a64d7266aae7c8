package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class EnvironmentNative {
	private EnvironmentNative() {
	}

	public static native int jni_GetOMPNumThreads();

	public static native void jni_SetMapInflated(boolean value);
}
