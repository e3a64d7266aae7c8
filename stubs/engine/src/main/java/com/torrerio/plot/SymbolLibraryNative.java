package com.torrerio.plot;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolLibraryNative {
	private SymbolLibraryNative() {
	}

	public static native String jni_GetClassFication(long handle);

	public static native String jni_GetCreateTime(long handle);

	public static native String jni_GetCreator(long handle);

	public static native int jni_GetLibId(long handle);

	public static native String jni_GetModifyTime(long handle);

	public static native SymbolInfo jni_GetRootNode(long handle);

	public static native int jni_GetSymbolAlgoCount(long handle);

	public static native int jni_GetSymbolCount(long handle);

	public static native int jni_GetSymbolDotCount(long handle);

	public static native String jni_GetSymbolLibName(long handle);

	public static native String jni_GetVersion(long handle);
}
