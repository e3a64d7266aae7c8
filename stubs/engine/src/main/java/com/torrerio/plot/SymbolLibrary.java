package com.torrerio.plot;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolLibraryNative.
 */
public class SymbolLibrary extends com.torrerio.data.InternalHandleDisposable {

	public SymbolLibrary() {
	}

	public String getClassFication() {
		return SymbolLibraryNative.jni_GetClassFication(getHandle());
	}

	public String getCreateTime() {
		return SymbolLibraryNative.jni_GetCreateTime(getHandle());
	}

	public String getCreator() {
		return SymbolLibraryNative.jni_GetCreator(getHandle());
	}

	public int getLibId() {
		return SymbolLibraryNative.jni_GetLibId(getHandle());
	}

	public String getModifyTime() {
		return SymbolLibraryNative.jni_GetModifyTime(getHandle());
	}

	public SymbolInfo getRootNode() {
		return SymbolLibraryNative.jni_GetRootNode(getHandle());
	}

	public int getSymbolAlgoCount() {
		return SymbolLibraryNative.jni_GetSymbolAlgoCount(getHandle());
	}

	public int getSymbolCount() {
		return SymbolLibraryNative.jni_GetSymbolCount(getHandle());
	}

	public int getSymbolDotCount() {
		return SymbolLibraryNative.jni_GetSymbolDotCount(getHandle());
	}

	public String getSymbolLibName() {
		return SymbolLibraryNative.jni_GetSymbolLibName(getHandle());
	}

	public String getVersion() {
		return SymbolLibraryNative.jni_GetVersion(getHandle());
	}
}
