package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through ResourcesNative.
 */
public class Resources extends InternalHandleDisposable {

	public Resources() {
	}

	public static Resources createInstance(Workspace workspace, long handle) {
		return ResourcesNative.jni_CreateInstance(workspace, handle);
	}

	public SymbolFillLibrary getFillLibrary() {
		return ResourcesNative.jni_GetFillLibrary(getHandle());
	}

	public SymbolLineLibrary getLineLibrary() {
		return ResourcesNative.jni_GetLineLibrary(getHandle());
	}

	public SymbolMarkerLibrary getMarkerLibrary() {
		return ResourcesNative.jni_GetMarkerLibrary(getHandle());
	}

	public static void refreshHandle(Resources instance, long handle) {
		ResourcesNative.jni_RefreshHandle(instance, handle);
	}
}
