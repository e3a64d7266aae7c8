package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MapCacheProviderNative {
	private MapCacheProviderNative() {
	}

	public static native boolean jni_AddMapCache(long handle, String itemFileCanonicalPath, String password);

	public static native void jni_ClearDynamicCache(long handle, double left, double top, double right, double bottom, String cacheName);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromConfigFile(long handle, String configFileName);

	public static native String jni_GetCacheFiles(long handle);

	public static native void jni_GetIndexBounds(long handle, double[] bounds);

	public static native long jni_GetMixedTiles(long handle, double left, double top, double right, double bottom, double scale, boolean transparent, int arg6, int arg7);

	public static native String jni_GetName(long handle);

	public static native String jni_GetOutputFolder(long handle);

	public static native int jni_GetStorageType(long handle);

	public static native long jni_GetTilesEx(long handle, double left, double top, double right, double bottom, double scale, boolean transparent, int arg6, int arg7, boolean isPreciseMatch);

	public static native long jni_GetTiles(long handle, double left, double top, double right, double bottom, double scale, boolean transparent, int arg6, int arg7);

	public static native boolean jni_IsHashCodeIgnored(long handle);

	public static native long jni_New();

	public static native void jni_RemoveMapCache(long handle, String itemFileCanonicalPath);

	public static native void jni_SetHashCodeIgnored(long handle, boolean value);

	public static native void jni_SetIndexBounds(long handle, double left, double top, double right, double bottom);

	public static native void jni_SetMap(long handle, int arg0);

	public static native void jni_SetMap(long handle, long arg0);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetOutputFolder(long handle, String value);

	public static native void jni_SetStorageType(long handle, int arg0);

	public static native boolean jni_ToConfigFile(long handle, String configFileName);
}
