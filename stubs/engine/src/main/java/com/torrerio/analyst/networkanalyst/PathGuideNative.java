package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class PathGuideNative {
	private PathGuideNative() {
	}

	public static native int jni_GetCount(long handle);

	public static native PathGuideItem jni_Get(long handle, int arg0);
}
