package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ScreenLayerNative {
	private ScreenLayerNative() {
	}

	public static native int jni_Add(long handle, long newHandle, String tag, boolean isLocationFixed, boolean isSizeFixed);

	public static native void jni_Clear(long handle);

	public static native int jni_GetCount(long handle);

	public static native boolean jni_GetObjsVisibleInViewport(long handle, int objIndex, short viewPortIndex);

	public static native int jni_GetXUnit(long handle);

	public static native int jni_GetYUnit(long handle);

	public static native long jni_Get(long handle, int index);

	public static native boolean jni_IsSelected(long handle, int index);

	public static native boolean jni_IsVisible(long handle);

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_SetEditable(long handle, boolean value);

	public static native void jni_SetObjsVisibleInViewport(long handle, int[] objsVisible, boolean visible, short viewPortIndex);

	public static native void jni_SetSelected(long handle, long sceneControlHandle, int index, boolean isSelected);

	public static native void jni_SetTag(long handle, int index, String tag);

	public static native void jni_SetVisible(long handle, boolean isVisible);

	public static native void jni_SetXUnit(long handle, int arg0);

	public static native void jni_SetYUnit(long handle, int arg0);

	public static native void jni_Set(long handle, int index, long newHandle);
}
