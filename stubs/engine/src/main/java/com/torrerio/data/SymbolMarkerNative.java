package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolMarkerNative {
	private SymbolMarkerNative() {
	}

	public static native int jni_ComputeSymbolSize(long handle, int size);

	public static native void jni_SetOrigin(long handle, java.awt.Point value);

	public static native java.awt.Point jni_GetOrigin(long handle);

	public static native SymbolMarkerStroke jni_Get(long handle, int arg0);
}
