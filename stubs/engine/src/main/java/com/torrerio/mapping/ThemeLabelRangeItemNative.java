package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeLabelRangeItemNative {
	private ThemeLabelRangeItemNative() {
	}

	public static native String jni_GetCaption(long handle);

	public static native double jni_GetEnd(long handle);

	public static native double jni_GetOffsetX(long handle);

	public static native double jni_GetOffsetY(long handle);

	public static native Double jni_GetStart(long handle);

	public static native com.torrerio.data.InternalHandle jni_GetStyle(long handle);

	public static native boolean jni_IsVisible(long handle);

	public static native long jni_New(ThemeLabelRangeItem arg0);

	public static native long jni_New(ThemeLabelRangeItems arg0);

	public static native void jni_RefreshStyle(long handle, long arg0);

	public static native void jni_SetCaption(long handle, String value);

	public static native void jni_SetEnd(long handle, Double arg0);

	public static native void jni_SetEnd(long handle, double arg0);

	public static native void jni_SetStart(long handle, double value);

	public static native void jni_SetStyle(long handle, Object value);
}
