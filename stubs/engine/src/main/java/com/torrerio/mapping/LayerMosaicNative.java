package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerMosaicNative {
	private LayerMosaicNative() {
	}

	public static native int jni_GetBlockCacheCount(long arg0);

	public static native int jni_GetClipMode(long arg0);

	public static native int jni_GetFileHandleCacheCount(long arg0);

	public static native String jni_GetMAXPSFiledName(long arg0);

	public static native String jni_GetMINPSFiledName(long arg0);

	public static native long jni_GetMosaicDataset(long arg0);

	public static native String jni_GetPathFiledName(long arg0);

	public static native boolean jni_IsLayerMosaicChildLayer(long arg0);

	public static native boolean jni_IsPaintByFile(long arg0);

	public static native boolean jni_IsUseBlockCache(long arg0);

	public static native boolean jni_IsUseFileHandleCache(long arg0);

	public static native void jni_SetBlockCacheCount(long arg0, int arg1);

	public static native void jni_SetClipMode(long arg0, int arg1);

	public static native void jni_SetFileHandleCacheCount(long arg0, int arg1);

	public static native void jni_SetMAXPSFiledName(long arg0, String arg1);

	public static native void jni_SetMINPSFiledName(long arg0, String arg1);

	public static native void jni_SetPaintByFile(long arg0, boolean arg1);

	public static native void jni_SetPathFiledName(long arg0, String arg1);

	public static native void jni_SetUseBlockCache(long arg0, boolean arg1);

	public static native void jni_SetUseFileHandleCache(long arg0, boolean arg1);
}
