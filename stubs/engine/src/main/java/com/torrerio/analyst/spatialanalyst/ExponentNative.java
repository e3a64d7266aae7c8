package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ExponentNative {
	private ExponentNative() {
	}

	public static native com.torrerio.analyst.spatialanalyst.Exponent jni_Parse(Class<com.torrerio.analyst.spatialanalyst.Exponent> arg0, String arg1);
}
