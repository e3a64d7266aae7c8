package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class InternalVariantNative {
	private InternalVariantNative() {
	}

	public static native boolean jni_IsSupportedInstance(Object arg0);

	public static native long jni_New(Object arg0);
}
