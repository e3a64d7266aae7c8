package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TrackingLayerNative {
	private TrackingLayerNative() {
	}

	public static native int jni_Add(long handle, long geometryHandle, String tag);

	public static native boolean jni_CancleBulkOperated(long handle);

	public static native void jni_Clear(long handle);

	public static native boolean jni_Delete(long handle, int index);

	public static native boolean jni_FlushBulkEdit(long handle);

	public static native int jni_GetCount(long handle);

	public static native boolean jni_GetIsAntialias(long handle);

	public static native boolean jni_GetIsSymbolScalable(long handle);

	public static native boolean jni_GetIsVisible(long handle);

	public static native double jni_GetSymbolScale(long handle);

	public static native String jni_GetTag(long handle, int index);

	public static native long jni_Get(long handle, int index);

	public static native int jni_HitTest(long handle, double x, double y, double tolerance);

	public static native int jni_IndexOf(long handle, String tag);

	public static native void jni_Reset(long handle);

	public static native void jni_SetAntialias(long handle, boolean value);

	public static native boolean jni_SetEditBulk(long handle, boolean value);

	public static native void jni_SetIsSymbolScalable(long handle, boolean value);

	public static native void jni_SetIsVisible(long handle, boolean value);

	public static native void jni_SetSymbolScale(long handle, double value);

	public static native boolean jni_SetTag(long handle, int index, String tag);

	public static native boolean jni_Set(long handle, int index, long geometryHandle);
}
