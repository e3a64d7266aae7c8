package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolMarkerNative {
	private SymbolMarkerNative() {
	}

	public static native int jni_ComputeSymbolSize(long arg0, int arg1);

	public static native void jni_SetOrigin(long arg0, java.awt.Point arg1);
}
