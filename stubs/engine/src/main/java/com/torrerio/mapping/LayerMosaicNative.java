package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerMosaicNative {
	private LayerMosaicNative() {
	}

	public static native int jni_GetBlockCacheCount(long handle);

	public static native int jni_GetClipMode(long handle);

	public static native int jni_GetFileHandleCacheCount(long handle);

	public static native String jni_GetMAXPSFiledName(long handle);

	public static native String jni_GetMINPSFiledName(long handle);

	public static native long jni_GetMosaicDataset(long handle);

	public static native String jni_GetPathFiledName(long handle);

	public static native boolean jni_IsLayerMosaicChildLayer(long handle);

	public static native boolean jni_IsPaintByFile(long handle);

	public static native boolean jni_IsUseBlockCache(long handle);

	public static native boolean jni_IsUseFileHandleCache(long handle);

	public static native void jni_SetBlockCacheCount(long handle, int value);

	public static native void jni_SetClipMode(long handle, int clipModeValue);

	public static native void jni_SetFileHandleCacheCount(long handle, int value);

	public static native void jni_SetMAXPSFiledName(long handle, String maxPSFieldName);

	public static native void jni_SetMINPSFiledName(long handle, String minPSFieldName);

	public static native void jni_SetPaintByFile(long handle, boolean value);

	public static native void jni_SetPathFiledName(long handle, String pathFieldName);

	public static native void jni_SetUseBlockCache(long handle, boolean value);

	public static native void jni_SetUseFileHandleCache(long handle, boolean value);
}
