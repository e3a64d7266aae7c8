package com.torrerio.plot;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolLibraryNative {
	private SymbolLibraryNative() {
	}

	public static native Object jni_GetClassFication(long arg0);

	public static native Object jni_GetCreateTime(long arg0);

	public static native Object jni_GetCreator(long arg0);

	public static native Object jni_GetLibId(long arg0);

	public static native Object jni_GetModifyTime(long arg0);

	public static native com.torrerio.plot.SymbolInfo jni_GetRootNode(long arg0);

	public static native Object jni_GetSymbolAlgoCount(long arg0);

	public static native Object jni_GetSymbolCount(long arg0);

	public static native Object jni_GetSymbolDotCount(long arg0);

	public static native String jni_GetSymbolLibName(long arg0);

	public static native Object jni_GetVersion(long arg0);
}
