package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ScreenLayerNative {
	private ScreenLayerNative() {
	}

	public static native int jni_Add(long handle, long arg0, String arg1, boolean arg2, boolean arg3);

	public static native void jni_Clear(long handle);

	public static native int jni_GetCount(long handle);

	public static native boolean jni_GetObjsVisibleInViewport(long handle, int arg0, short arg1);

	public static native int jni_GetXUnit(long handle);

	public static native int jni_GetYUnit(long handle);

	public static native long jni_Get(long handle, int arg0);

	public static native boolean jni_IsSelected(long handle, int arg0);

	public static native boolean jni_IsVisible(long handle);

	public static native boolean jni_Remove(long handle, int arg0);

	public static native void jni_SetEditable(long handle, boolean arg0);

	public static native void jni_SetObjsVisibleInViewport(long handle, int[] arg0, boolean arg1, short arg2);

	public static native void jni_SetSelected(long handle, long arg0, int arg1, boolean arg2);

	public static native void jni_SetTag(long handle, int arg0, String arg1);

	public static native void jni_SetVisible(long handle, boolean arg0);

	public static native void jni_SetXUnit(long handle, int arg0);

	public static native void jni_SetYUnit(long handle, int arg0);

	public static native void jni_Set(long handle, int arg0, long arg1);
}
