package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TrackingLayer3DNative {
	private TrackingLayer3DNative() {
	}

	public static native int jni_Add(long handle, long hSuperMapObj, String tag);

	public static native void jni_Clear(long handle);

	public static native int jni_GetCount(long handle);

	public static native boolean jni_GetIsVisible(long handle);

	public static native String jni_GetTag(long handle, int index);

	public static native long jni_Get(long handle, int index);

	public static native int jni_HitTest(long handle, long hSuperMapObj, double x, double y);

	public static native int jni_IndexOf(long handle, String tag);

	public static native boolean jni_IsSelectable(long handle);

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_Reset(long handle);

	public static native void jni_SetIsVisible(long handle, boolean value);

	public static native void jni_SetSelectable(long handle, boolean value);

	public static native boolean jni_SetTag(long handle, int index, String tag);

	public static native boolean jni_Set(long handle, int index, long hSuperMapObj);
}
