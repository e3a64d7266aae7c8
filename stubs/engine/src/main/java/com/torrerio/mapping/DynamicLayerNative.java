package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DynamicLayerNative {
	private DynamicLayerNative() {
	}

	public static native boolean jni_Add(long handle, long arg0, String tag);

	public static native void jni_Clear(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_FindAvailableTag(long handle, String tag);

	public static native int jni_GetCount(long handle);

	public static native boolean jni_GetIsAntialias(long handle);

	public static native boolean jni_GetIsSymbolScalable(long handle);

	public static native boolean jni_GetIsVisible(long handle);

	public static native double jni_GetSymbolScale(long handle);

	public static native String jni_GetTag(long handle, int index);

	public static native int jni_HitTest(long handle, double x, double y, double tolerance);

	public static native int jni_IndexOf(long handle, String arg0);

	public static native int jni_IndexOf(long handle, long arg0);

	public static native boolean jni_IsAvailableTag(long handle, String tag);

	public static native long jni_New();

	public static native boolean jni_Remove(long handle, String tag);

	public static native void jni_Reset(long handle);

	public static native void jni_SetAntialias(long handle, boolean value);

	public static native void jni_SetIsSymbolScalable(long handle, boolean value);

	public static native void jni_SetIsVisible(long handle, boolean value);

	public static native void jni_SetSymbolScale(long handle, double value);

	public static native boolean jni_SetTag(long handle, int index, String tag);

	public static native boolean jni_Set(long handle, String tag, long arg1);
}
