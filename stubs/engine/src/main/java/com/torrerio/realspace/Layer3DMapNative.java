package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Layer3DMapNative {
	private Layer3DMapNative() {
	}

	public static native boolean jni_GetAutoClearCache(long handle);

	public static native long jni_GetCacheCapacity(long handle);

	public static native String jni_GetCacheDirectory(long handle);

	public static native long jni_GetMap(long handle);

	public static native int jni_GetTransparentColorTolerance(long handle);

	public static native int jni_GetTransparentColor(long handle);

	public static native boolean jni_IsBackTransparent(long handle);

	public static native boolean jni_IsTransparent(long handle);

	public static native boolean jni_IsUseCache(long handle);

	public static native void jni_SetAutoClearCache(long handle, boolean value);

	public static native void jni_SetBackTransparent(long handle, boolean value);

	public static native void jni_SetCacheCapacity(long handle, long value);

	public static native void jni_SetCacheDirectory(long handle, String value);

	public static native void jni_SetTransparentColorTolerance(long handle, int value);

	public static native void jni_SetTransparentColor(long handle, int arg0);

	public static native void jni_SetTransparent(long handle, boolean value);

	public static native void jni_SetUseCache(long handle, boolean value);
}
