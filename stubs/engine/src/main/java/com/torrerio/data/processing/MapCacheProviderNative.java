package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MapCacheProviderNative {
	private MapCacheProviderNative() {
	}

	public static native boolean jni_AddMapCache(long arg0, String arg1, String arg2);

	public static native void jni_ClearDynamicCache(long arg0, double arg1, double arg2, double arg3, double arg4, String arg5);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_FromConfigFile(long arg0, String arg1);

	public static native String jni_GetCacheFiles(long arg0);

	public static native void jni_GetIndexBounds(long arg0, double[] arg1);

	public static native long jni_GetMixedTiles(long arg0, double arg1, double arg2, double arg3, double arg4, double arg5, boolean arg6, int arg7, int arg8);

	public static native String jni_GetName(long arg0);

	public static native String jni_GetOutputFolder(long arg0);

	public static native int jni_GetStorageType(long arg0);

	public static native long jni_GetTilesEx(long arg0, double arg1, double arg2, double arg3, double arg4, double arg5, boolean arg6, int arg7, int arg8, boolean arg9);

	public static native long jni_GetTiles(long arg0, double arg1, double arg2, double arg3, double arg4, double arg5, boolean arg6, int arg7, int arg8);

	public static native boolean jni_IsHashCodeIgnored(long arg0);

	public static native long jni_New();

	public static native void jni_RemoveMapCache(long arg0, String arg1);

	public static native void jni_SetHashCodeIgnored(long arg0, boolean arg1);

	public static native void jni_SetIndexBounds(long arg0, double arg1, double arg2, double arg3, double arg4);

	public static native void jni_SetMap(long arg0, int arg1);

	public static native void jni_SetMap(long arg0, long arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetOutputFolder(long arg0, String arg1);

	public static native void jni_SetStorageType(long arg0, int arg1);

	public static native boolean jni_ToConfigFile(long arg0, String arg1);
}
