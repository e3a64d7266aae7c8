package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolLibraryNative.
 */
public class SymbolLibrary extends InternalHandleDisposable {

	public SymbolLibrary() {
	}

	public void add(SymbolFill arg0) {
		SymbolLibraryNative.jni_Add(getHandle(), arg0);
	}

	public void clear() {
		SymbolLibraryNative.jni_Clear(getHandle());
	}

	public boolean contains(int arg0) {
		return SymbolLibraryNative.jni_Contains(getHandle(), arg0);
	}

	public SymbolFill findSymbol(int arg0) {
		return SymbolLibraryNative.jni_FindSymbol(getHandle(), arg0);
	}

	public void makeSureNativeObjectLive() {
		SymbolLibraryNative.jni_MakeSureNativeObjectLive(getHandle());
	}

	public boolean toFile(String arg0) {
		return SymbolLibraryNative.jni_ToFile(getHandle(), arg0);
	}
}
