package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SuperLegendNative {
	private SuperLegendNative() {
	}

	public static native void jni_Connect(long arg0, com.torrerio.mapping.Map arg1);
}
