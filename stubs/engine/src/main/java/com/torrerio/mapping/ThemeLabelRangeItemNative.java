package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeLabelRangeItemNative {
	private ThemeLabelRangeItemNative() {
	}

	public static native String jni_GetCaption(long arg0);

	public static native double jni_GetEnd(long arg0);

	public static native double jni_GetOffsetX(long arg0);

	public static native double jni_GetOffsetY(long arg0);

	public static native Double jni_GetStart(long arg0);

	public static native com.torrerio.data.InternalHandle jni_GetStyle(long arg0);

	public static native boolean jni_IsVisible(long arg0);

	public static native long jni_New(com.torrerio.mapping.ThemeLabelRangeItem arg0);

	public static native long jni_New(com.torrerio.mapping.ThemeLabelRangeItems arg0);

	public static native void jni_RefreshStyle(long arg0, long arg1);

	public static native void jni_SetCaption(long arg0, String arg1);

	public static native void jni_SetEnd(long arg0, Double arg1);

	public static native void jni_SetEnd(long arg0, double arg1);

	public static native void jni_SetStart(long arg0, double arg1);

	public static native void jni_SetStyle(long arg0, Object arg1);
}
