package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeCustomNative {
	private ThemeCustomNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetFillBackColorExpression(long handle);

	public static native String jni_GetFillForeColorExpression(long handle);

	public static native String jni_GetFillGradientAngleExpression(long handle);

	public static native String jni_GetFillGradientModeExpression(long handle);

	public static native String jni_GetFillGradientOffsetXExpression(long handle);

	public static native String jni_GetFillGradientOffsetYExpression(long handle);

	public static native String jni_GetFillOpaqueRateExpression(long handle);

	public static native String jni_GetFillSymbolIDExpression(long handle);

	public static native boolean jni_GetIsColorModeARGB(long handle);

	public static native String jni_GetLineColorExpression(long handle);

	public static native String jni_GetLineSymbolIDExpression(long handle);

	public static native String jni_GetLineWidthExpression(long handle);

	public static native String jni_GetMarkerAngleExpression(long handle);

	public static native String jni_GetMarkerSizeExpression(long handle);

	public static native String jni_GetMarkerSymbolIDExpression(long handle);

	public static native long jni_New();

	public static native void jni_SetFillBackColorExpression(String value, long handle);

	public static native void jni_SetFillForeColorExpression(String value, long handle);

	public static native void jni_SetFillGradientAngleExpression(String value, long handle);

	public static native void jni_SetFillGradientModeExpression(String value, long handle);

	public static native void jni_SetFillGradientOffsetXExpression(String value, long handle);

	public static native void jni_SetFillGradientOffsetYExpression(String value, long handle);

	public static native void jni_SetFillOpaqueRateExpression(String value, long handle);

	public static native void jni_SetFillSymbolIDExpression(String value, long handle);

	public static native void jni_SetIsColorModeARGB(long handle, boolean value);

	public static native void jni_SetLineColorExpression(String value, long handle);

	public static native void jni_SetLineSymbolIDExpression(String value, long handle);

	public static native void jni_SetLineWidthExpression(String value, long handle);

	public static native void jni_SetMarkerAngleExpression(String value, long handle);

	public static native void jni_SetMarkerSizeExpression(String value, long handle);

	public static native void jni_SetMarkerSymbolIDExpression(String value, long handle);
}
