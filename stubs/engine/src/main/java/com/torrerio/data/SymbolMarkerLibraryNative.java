package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolMarkerLibraryNative {
	private SymbolMarkerLibraryNative() {
	}

	public static native boolean jni_Contains(long handle, int arg0);

	public static native SymbolMarker jni_FindSymbol(long handle, int arg0);

	public static native boolean jni_ToFile(long handle, String arg0, int[] arg1);

	public static native int jni_Add(long handle, SymbolMarker symbol);
}
