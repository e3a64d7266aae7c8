package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ResourcesNative {
	private ResourcesNative() {
	}

	public static native com.torrerio.data.Resources jni_CreateInstance(com.torrerio.data.Workspace arg0, long arg1);

	public static native com.torrerio.data.SymbolFillLibrary jni_GetFillLibrary(long arg0);

	public static native com.torrerio.data.SymbolLineLibrary jni_GetLineLibrary(long arg0);

	public static native Object jni_GetMarkerLibrary(long arg0);

	public static native void jni_RefreshHandle(com.torrerio.data.Resources arg0, long arg1);
}
