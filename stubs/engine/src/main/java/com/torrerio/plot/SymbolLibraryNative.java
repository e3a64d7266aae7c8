package com.torrerio.plot;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolLibraryNative {
	private SymbolLibraryNative() {
	}

	public static native Object jni_GetClassFication(long handle);

	public static native Object jni_GetCreateTime(long handle);

	public static native Object jni_GetCreator(long handle);

	public static native Object jni_GetLibId(long handle);

	public static native Object jni_GetModifyTime(long handle);

	public static native SymbolInfo jni_GetRootNode(long handle);

	public static native Object jni_GetSymbolAlgoCount(long handle);

	public static native Object jni_GetSymbolCount(long handle);

	public static native Object jni_GetSymbolDotCount(long handle);

	public static native String jni_GetSymbolLibName(long handle);

	public static native Object jni_GetVersion(long handle);
}
