package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolMarkerLibraryNative {
	private SymbolMarkerLibraryNative() {
	}

	public static native boolean jni_Contains(long arg0, int arg1);

	public static native com.torrerio.data.SymbolMarker jni_FindSymbol(long arg0, int arg1);

	public static native boolean jni_ToFile(long arg0, String arg1, int[] arg2);
}
