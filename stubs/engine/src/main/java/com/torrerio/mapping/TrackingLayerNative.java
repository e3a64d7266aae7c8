package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TrackingLayerNative {
	private TrackingLayerNative() {
	}

	public static native int jni_Add(long arg0, long arg1, String arg2);

	public static native boolean jni_CancleBulkOperated(long arg0);

	public static native void jni_Clear(long arg0);

	public static native boolean jni_Delete(long arg0, int arg1);

	public static native boolean jni_FlushBulkEdit(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native boolean jni_GetIsAntialias(long arg0);

	public static native boolean jni_GetIsSymbolScalable(long arg0);

	public static native boolean jni_GetIsVisible(long arg0);

	public static native double jni_GetSymbolScale(long arg0);

	public static native String jni_GetTag(long arg0, int arg1);

	public static native long jni_Get(long arg0, int arg1);

	public static native int jni_HitTest(long arg0, double arg1, double arg2, double arg3);

	public static native int jni_IndexOf(long arg0, String arg1);

	public static native void jni_Reset(long arg0);

	public static native void jni_SetAntialias(long arg0, boolean arg1);

	public static native boolean jni_SetEditBulk(long arg0, boolean arg1);

	public static native void jni_SetIsSymbolScalable(long arg0, boolean arg1);

	public static native void jni_SetIsVisible(long arg0, boolean arg1);

	public static native void jni_SetSymbolScale(long arg0, double arg1);

	public static native boolean jni_SetTag(long arg0, int arg1, String arg2);

	public static native boolean jni_Set(long arg0, int arg1, long arg2);
}
