package com.torrerio.plot;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolLibManagerNative {
	private SymbolLibManagerNative() {
	}

	public static native int jni_AddSymbolLib(String arg0);

	public static native SymbolLibrary jni_GetSymbolLibrary(int arg0);

	public static native boolean jni_IsJBSymbolLib(String arg0);

	public static native boolean jni_IsSymbolLibraryExist(int libID);
}
