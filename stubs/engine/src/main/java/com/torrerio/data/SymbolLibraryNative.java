package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolLibraryNative {
	private SymbolLibraryNative() {
	}

	public static native void jni_Add(long handle, SymbolFill arg0);

	public static native void jni_Clear(long handle);

	public static native boolean jni_Contains(long handle, int arg0);

	public static native SymbolFill jni_FindSymbol(long handle, int arg0);

	public static native void jni_MakeSureNativeObjectLive(long handle);

	public static native boolean jni_ToFile(long handle, String arg0);
}
