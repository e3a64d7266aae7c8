package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InterpolationParameterNative {
	private InterpolationParameterNative() {
	}

	public static native Object jni_GetSearchMode(long arg0);

	public static native void jni_SetBounds(long arg0, com.torrerio.data.Rectangle2D arg1);

	public static native void jni_SetExpectedCount(long arg0, int arg1);

	public static native void jni_SetResolution(long arg0, double arg1);

	public static native void jni_SetSearchMode(long arg0, com.torrerio.analyst.gridanalyst.SearchMode arg1);

	public static native void jni_SetSearchRadius(long arg0, double arg1);
}
