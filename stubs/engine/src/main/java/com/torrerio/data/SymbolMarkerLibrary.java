package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolMarkerLibraryNative.
 */
public class SymbolMarkerLibrary extends InternalHandleDisposable {

	public SymbolMarkerLibrary() {
	}

	public boolean contains(int arg0) {
		return SymbolMarkerLibraryNative.jni_Contains(getHandle(), arg0);
	}

	public SymbolMarker findSymbol(int arg0) {
		return SymbolMarkerLibraryNative.jni_FindSymbol(getHandle(), arg0);
	}

	public boolean toFile(String arg0, int[] arg1) {
		return SymbolMarkerLibraryNative.jni_ToFile(getHandle(), arg0, arg1);
	}

	public int add(SymbolMarker symbol) {
		return SymbolMarkerLibraryNative.jni_Add(getHandle(), symbol);
	}
}
