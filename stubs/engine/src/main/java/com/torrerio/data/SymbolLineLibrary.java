package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolLineLibraryNative.
 */
public class SymbolLineLibrary extends InternalHandleDisposable {

	public SymbolLineLibrary() {
	}

	public boolean contains(int arg0) {
		return SymbolLineLibraryNative.jni_Contains(getHandle(), arg0);
	}

	public SymbolMarkerLibrary getInlineMarkerLib() {
		return SymbolLineLibraryNative.jni_GetInlineMarkerLib(getHandle());
	}

	public boolean toFile(String arg0, int[] arg1) {
		return SymbolLineLibraryNative.jni_ToFile(getHandle(), arg0, arg1);
	}

	public Symbol findSymbol(int value) {
		return SymbolLineLibraryNative.jni_FindSymbol(getHandle(), value);
	}
}
