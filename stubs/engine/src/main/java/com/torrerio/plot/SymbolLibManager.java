package com.torrerio.plot;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolLibManagerNative.
 */
public class SymbolLibManager extends com.torrerio.data.InternalHandleDisposable {

	public SymbolLibManager() {
	}

	public static int AddSymbolLib(String arg0) {
		return SymbolLibManagerNative.jni_AddSymbolLib(arg0);
	}

	public static boolean IsJBSymbolLib(String arg0) {
		return SymbolLibManagerNative.jni_IsJBSymbolLib(arg0);
	}

	public static SymbolLibrary getSymbolLibrary(int arg0) {
		return SymbolLibManagerNative.jni_GetSymbolLibrary(arg0);
	}

	public static boolean isSymbolLibraryExist(int libID) {
		return SymbolLibManagerNative.jni_IsSymbolLibraryExist(libID);
	}
}
