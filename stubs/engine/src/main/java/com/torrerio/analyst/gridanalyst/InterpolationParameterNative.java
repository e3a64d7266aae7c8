package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InterpolationParameterNative {
	private InterpolationParameterNative() {
	}

	public static native Object jni_GetSearchMode(long handle);

	public static native void jni_SetBounds(long handle, com.torrerio.data.Rectangle2D value);

	public static native void jni_SetExpectedCount(long handle, int value);

	public static native void jni_SetResolution(long handle, double value);

	public static native void jni_SetSearchMode(long handle, SearchMode value);

	public static native void jni_SetSearchRadius(long handle, double value);
}
