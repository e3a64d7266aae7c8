package com.torrerio.plot;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolLibraryNative.
 */
public class SymbolLibrary extends com.torrerio.data.InternalHandleDisposable {

	public SymbolLibrary() {
	}

	public Object getClassFication() {
		return SymbolLibraryNative.jni_GetClassFication(getHandle());
	}

	public Object getCreateTime() {
		return SymbolLibraryNative.jni_GetCreateTime(getHandle());
	}

	public Object getCreator() {
		return SymbolLibraryNative.jni_GetCreator(getHandle());
	}

	public Object getLibId() {
		return SymbolLibraryNative.jni_GetLibId(getHandle());
	}

	public Object getModifyTime() {
		return SymbolLibraryNative.jni_GetModifyTime(getHandle());
	}

	public SymbolInfo getRootNode() {
		return SymbolLibraryNative.jni_GetRootNode(getHandle());
	}

	public Object getSymbolAlgoCount() {
		return SymbolLibraryNative.jni_GetSymbolAlgoCount(getHandle());
	}

	public Object getSymbolCount() {
		return SymbolLibraryNative.jni_GetSymbolCount(getHandle());
	}

	public Object getSymbolDotCount() {
		return SymbolLibraryNative.jni_GetSymbolDotCount(getHandle());
	}

	public String getSymbolLibName() {
		return SymbolLibraryNative.jni_GetSymbolLibName(getHandle());
	}

	public Object getVersion() {
		return SymbolLibraryNative.jni_GetVersion(getHandle());
	}
}
