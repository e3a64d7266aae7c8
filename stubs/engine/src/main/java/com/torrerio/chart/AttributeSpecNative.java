package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class AttributeSpecNative {
	private AttributeSpecNative() {
	}

	public static native int jni_GetCode(long handle);

	public static native int jni_GetRequired(long handle);
}
