package com.torrerio.plot;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolInfoNative {
	private SymbolInfoNative() {
	}

	public static native Object jni_GetChildSymbolCount(long arg0);

	public static native com.torrerio.plot.SymbolInfo jni_GetChildSymbol(long arg0, int arg1);

	public static native Object jni_GetGraphicObjectType(long arg0);

	public static native Object jni_GetInfoNodeType(long arg0);

	public static native Object jni_GetSymbolCode(long arg0);

	public static native Object jni_GetSymbolLibId(long arg0);

	public static native Object jni_GetSymbolName(long arg0);
}
