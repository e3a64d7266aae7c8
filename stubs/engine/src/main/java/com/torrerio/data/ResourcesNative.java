package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ResourcesNative {
	private ResourcesNative() {
	}

	public static native Resources jni_CreateInstance(Workspace workspace, long handle);

	public static native SymbolFillLibrary jni_GetFillLibrary(long handle);

	public static native SymbolLineLibrary jni_GetLineLibrary(long handle);

	public static native SymbolMarkerLibrary jni_GetMarkerLibrary(long handle);

	public static native void jni_RefreshHandle(Resources instance, long handle);
}
