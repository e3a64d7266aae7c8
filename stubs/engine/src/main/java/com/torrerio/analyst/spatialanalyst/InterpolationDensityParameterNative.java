package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InterpolationDensityParameterNative {
	private InterpolationDensityParameterNative() {
	}

	public static native void jni_SetResolution(long handle, double value);

	public static native void jni_SetSearchRadius(long handle, double value);
}
