package com.torrerio.plot;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolInfoNative {
	private SymbolInfoNative() {
	}

	public static native int jni_GetChildSymbolCount(long handle);

	public static native SymbolInfo jni_GetChildSymbol(long handle, int arg0);

	public static native int jni_GetGraphicObjectType(long handle);

	public static native int jni_GetInfoNodeType(long handle);

	public static native int jni_GetSymbolCode(long handle);

	public static native int jni_GetSymbolLibId(long handle);

	public static native String jni_GetSymbolName(long handle);
}
