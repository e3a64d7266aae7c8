package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TextStyleNative {
	private TextStyleNative() {
	}

	public static native void jni_ChangeHandle(com.torrerio.data.TextStyle arg0, long arg1);

	public static native com.torrerio.data.TextStyle jni_CreateInstance(long arg0);

	public static native Object jni_GetBackOpaque(long arg0);

	public static native Object jni_GetBold(long arg0);

	public static native Object jni_GetFontHeight(long arg0);

	public static native Object jni_GetFontScale(long arg0);

	public static native Object jni_GetFontWidth(long arg0);

	public static native Object jni_GetItalic(long arg0);

	public static native Object jni_GetOpaqueRate(long arg0);

	public static native Object jni_GetOutline(long arg0);

	public static native Object jni_GetRotation(long arg0);

	public static native Object jni_GetShadow(long arg0);

	public static native Object jni_GetStrikeout(long arg0);

	public static native Object jni_GetUnderline(long arg0);

	public static native Object jni_GetWeight(long arg0);

	public static native void jni_RefreshHandle(com.torrerio.data.TextStyle arg0, long arg1);
}
