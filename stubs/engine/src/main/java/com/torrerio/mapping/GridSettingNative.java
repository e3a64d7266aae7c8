package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GridSettingNative {
	private GridSettingNative() {
	}

	public static native Object jni_GetDashStyle(long arg0);

	public static native Object jni_GetHorizontalSpacing(long arg0);

	public static native Object jni_GetSolidStyle(long arg0);

	public static native Object jni_GetType(long arg0);

	public static native Object jni_GetVerticalSpacing(long arg0);

	public static native Object jni_IsSizeFixed(long arg0);

	public static native Object jni_IsSnapable(long arg0);

	public static native Object jni_IsVisible(long arg0);

	public static native long jni_New(com.torrerio.mapping.Map arg0);

	public static native void jni_SetDashStyle(long arg0, Object arg1);

	public static native void jni_SetHorizontalSpacing(long arg0, Object arg1);

	public static native void jni_SetSizeFixed(long arg0, Object arg1);

	public static native void jni_SetSnapable(long arg0, Object arg1);

	public static native void jni_SetSolidStyle(long arg0, Object arg1);

	public static native void jni_SetType(long arg0, Object arg1);

	public static native void jni_SetVerticalSpacing(long arg0, Object arg1);

	public static native void jni_SetVisible(long arg0, Object arg1);
}
