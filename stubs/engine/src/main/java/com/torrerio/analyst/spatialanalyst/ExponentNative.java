package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ExponentNative {
	private ExponentNative() {
	}

	public static native Exponent jni_Parse(Class<Exponent> arg0, String arg1);
}
