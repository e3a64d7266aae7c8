package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ScreenLayerNative {
	private ScreenLayerNative() {
	}

	public static native int jni_Add(long arg0, long arg1, String arg2, boolean arg3, boolean arg4);

	public static native void jni_Clear(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native boolean jni_GetObjsVisibleInViewport(long arg0, int arg1, short arg2);

	public static native int jni_GetXUnit(long arg0);

	public static native int jni_GetYUnit(long arg0);

	public static native long jni_Get(long arg0, int arg1);

	public static native boolean jni_IsSelected(long arg0, int arg1);

	public static native boolean jni_IsVisible(long arg0);

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native void jni_SetEditable(long arg0, boolean arg1);

	public static native void jni_SetObjsVisibleInViewport(long arg0, int[] arg1, boolean arg2, short arg3);

	public static native void jni_SetSelected(long arg0, long arg1, int arg2, boolean arg3);

	public static native void jni_SetTag(long arg0, int arg1, String arg2);

	public static native void jni_SetVisible(long arg0, boolean arg1);

	public static native void jni_SetXUnit(long arg0, int arg1);

	public static native void jni_SetYUnit(long arg0, int arg1);

	public static native void jni_Set(long arg0, int arg1, long arg2);
}
