package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InterpolationKrigingParameterNative {
	private InterpolationKrigingParameterNative() {
	}

	public static native com.torrerio.analyst.spatialanalyst.SearchMode jni_GetSearchMode(long arg0);

	public static native long jni_New(com.torrerio.analyst.spatialanalyst.InterpolationAlgorithmType arg0);

	public static native void jni_SetAngle(long arg0, double arg1);

	public static native void jni_SetExponent(long arg0, com.torrerio.analyst.spatialanalyst.Exponent arg1);

	public static native void jni_SetMean(long arg0, double arg1);

	public static native void jni_SetNugget(long arg0, double arg1);

	public static native void jni_SetRange(long arg0, double arg1);

	public static native void jni_SetSill(long arg0, double arg1);
}
