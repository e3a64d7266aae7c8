package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TextPartNative {
	private TextPartNative() {
	}

	public static native Object jni_GetX(long arg0);

	public static native Object jni_GetY(long arg0);
}
