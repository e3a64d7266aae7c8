package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolLineDecorationNative {
	private SymbolLineDecorationNative() {
	}

	public static native void jni_MakeSureNativeObjectLive(long handle);

	public static native long jni_New(long handle);
}
