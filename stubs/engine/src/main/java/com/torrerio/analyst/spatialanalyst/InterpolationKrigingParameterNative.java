package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InterpolationKrigingParameterNative {
	private InterpolationKrigingParameterNative() {
	}

	public static native SearchMode jni_GetSearchMode(long handle);

	public static native long jni_New(InterpolationAlgorithmType arg0);

	public static native void jni_SetAngle(long handle, double value);

	public static native void jni_SetExponent(long handle, Exponent value);

	public static native void jni_SetMean(long handle, double value);

	public static native void jni_SetNugget(long handle, double value);

	public static native void jni_SetRange(long handle, double value);

	public static native void jni_SetSill(long handle, double value);

	public static native void jni_SetVariogramMode(long handle, VariogramMode value);
}
