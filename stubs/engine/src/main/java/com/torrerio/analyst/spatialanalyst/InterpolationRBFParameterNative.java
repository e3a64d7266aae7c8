package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InterpolationRBFParameterNative {
	private InterpolationRBFParameterNative() {
	}

	public static native void jni_SetSmooth(long handle, double value);

	public static native void jni_SetTension(long handle, double value);
}
