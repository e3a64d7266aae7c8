package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeCustomNative {
	private ThemeCustomNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetFillBackColorExpression(long arg0);

	public static native String jni_GetFillForeColorExpression(long arg0);

	public static native String jni_GetFillGradientAngleExpression(long arg0);

	public static native String jni_GetFillGradientModeExpression(long arg0);

	public static native String jni_GetFillGradientOffsetXExpression(long arg0);

	public static native String jni_GetFillGradientOffsetYExpression(long arg0);

	public static native String jni_GetFillOpaqueRateExpression(long arg0);

	public static native String jni_GetFillSymbolIDExpression(long arg0);

	public static native boolean jni_GetIsColorModeARGB(long arg0);

	public static native String jni_GetLineColorExpression(long arg0);

	public static native String jni_GetLineSymbolIDExpression(long arg0);

	public static native String jni_GetLineWidthExpression(long arg0);

	public static native String jni_GetMarkerAngleExpression(long arg0);

	public static native String jni_GetMarkerSizeExpression(long arg0);

	public static native String jni_GetMarkerSymbolIDExpression(long arg0);

	public static native long jni_New();

	public static native void jni_SetFillBackColorExpression(String arg0, long arg1);

	public static native void jni_SetFillForeColorExpression(String arg0, long arg1);

	public static native void jni_SetFillGradientAngleExpression(String arg0, long arg1);

	public static native void jni_SetFillGradientModeExpression(String arg0, long arg1);

	public static native void jni_SetFillGradientOffsetXExpression(String arg0, long arg1);

	public static native void jni_SetFillGradientOffsetYExpression(String arg0, long arg1);

	public static native void jni_SetFillOpaqueRateExpression(String arg0, long arg1);

	public static native void jni_SetFillSymbolIDExpression(String arg0, long arg1);

	public static native void jni_SetIsColorModeARGB(long arg0, boolean arg1);

	public static native void jni_SetLineColorExpression(String arg0, long arg1);

	public static native void jni_SetLineSymbolIDExpression(String arg0, long arg1);

	public static native void jni_SetLineWidthExpression(String arg0, long arg1);

	public static native void jni_SetMarkerAngleExpression(String arg0, long arg1);

	public static native void jni_SetMarkerSizeExpression(String arg0, long arg1);

	public static native void jni_SetMarkerSymbolIDExpression(String arg0, long arg1);
}
