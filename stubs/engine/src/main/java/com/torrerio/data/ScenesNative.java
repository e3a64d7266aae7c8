package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ScenesNative {
	private ScenesNative() {
	}

	public static native int jni_GetCount(long handle);

	public static native String jni_GetSceneXML(long handle, String arg0);

	public static native String jni_GetSceneXML(long handle, int arg0);

	public static native String jni_Get(long handle, int arg0);

	public static native int jni_IndexOf(long handle, String arg0);
}
