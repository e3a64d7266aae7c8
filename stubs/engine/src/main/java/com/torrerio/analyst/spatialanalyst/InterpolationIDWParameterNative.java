package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InterpolationIDWParameterNative {
	private InterpolationIDWParameterNative() {
	}

	public static native void jni_SetPower(long handle, int value);
}
