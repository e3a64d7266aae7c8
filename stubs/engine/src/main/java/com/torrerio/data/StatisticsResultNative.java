package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class StatisticsResultNative {
	private StatisticsResultNative() {
	}

	public static native Object jni_GetMaxValue(long handle);

	public static native Object jni_GetMinValue(long handle);

	public static native long jni_New(long handle);
}
