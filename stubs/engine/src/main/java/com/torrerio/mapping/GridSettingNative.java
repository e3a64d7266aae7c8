package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GridSettingNative {
	private GridSettingNative() {
	}

	public static native Object jni_GetDashStyle(long handle);

	public static native Object jni_GetHorizontalSpacing(long handle);

	public static native Object jni_GetSolidStyle(long handle);

	public static native Object jni_GetType(long handle);

	public static native Object jni_GetVerticalSpacing(long handle);

	public static native Object jni_IsSizeFixed(long handle);

	public static native Object jni_IsSnapable(long handle);

	public static native Object jni_IsVisible(long handle);

	public static native long jni_New(Map arg0);

	public static native void jni_SetDashStyle(long handle, Object value);

	public static native void jni_SetHorizontalSpacing(long handle, Object value);

	public static native void jni_SetSizeFixed(long handle, Object value);

	public static native void jni_SetSnapable(long handle, Object value);

	public static native void jni_SetSolidStyle(long handle, Object value);

	public static native void jni_SetType(long handle, Object value);

	public static native void jni_SetVerticalSpacing(long handle, Object value);

	public static native void jni_SetVisible(long handle, Object value);
}
