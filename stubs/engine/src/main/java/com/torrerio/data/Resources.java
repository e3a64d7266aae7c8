package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through ResourcesNative.
 */
public class Resources extends InternalHandleDisposable {

	public Resources() {
	}

	public static Resources createInstance(Workspace arg0, long arg1) {
		return ResourcesNative.jni_CreateInstance(arg0, arg1);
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

	public static void refreshHandle(Resources arg0, long arg1) {
		ResourcesNative.jni_RefreshHandle(arg0, arg1);
	}
}
