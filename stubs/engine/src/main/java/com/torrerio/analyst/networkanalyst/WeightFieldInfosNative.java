package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class WeightFieldInfosNative {
	private WeightFieldInfosNative() {
	}

	public static native void jni_Add(long handle, WeightFieldInfo arg0);
}
