package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolLineLibraryNative {
	private SymbolLineLibraryNative() {
	}

	public static native boolean jni_Contains(long handle, int arg0);

	public static native SymbolMarkerLibrary jni_GetInlineMarkerLib(long handle);

	public static native boolean jni_ToFile(long handle, String arg0, int[] arg1);

	public static native Symbol jni_FindSymbol(long handle, int value);
}
