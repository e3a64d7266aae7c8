package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Layer3DMapNative {
	private Layer3DMapNative() {
	}

	public static native boolean jni_GetAutoClearCache(long arg0);

	public static native long jni_GetCacheCapacity(long arg0);

	public static native String jni_GetCacheDirectory(long arg0);

	public static native long jni_GetMap(long arg0);

	public static native int jni_GetTransparentColorTolerance(long arg0);

	public static native int jni_GetTransparentColor(long arg0);

	public static native boolean jni_IsBackTransparent(long arg0);

	public static native boolean jni_IsTransparent(long arg0);

	public static native boolean jni_IsUseCache(long arg0);

	public static native void jni_SetAutoClearCache(long arg0, boolean arg1);

	public static native void jni_SetBackTransparent(long arg0, boolean arg1);

	public static native void jni_SetCacheCapacity(long arg0, long arg1);

	public static native void jni_SetCacheDirectory(long arg0, String arg1);

	public static native void jni_SetTransparentColorTolerance(long arg0, int arg1);

	public static native void jni_SetTransparentColor(long arg0, int arg1);

	public static native void jni_SetTransparent(long arg0, boolean arg1);

	public static native void jni_SetUseCache(long arg0, boolean arg1);
}
