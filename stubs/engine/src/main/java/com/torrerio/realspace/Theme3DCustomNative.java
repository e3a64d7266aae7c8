package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Theme3DCustomNative {
	private Theme3DCustomNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetAltitudeModeExpression(long handle);

	public static native String jni_GetBillboardModeExpression(long handle);

	public static native String jni_GetBottomAltitudeExpression(long handle);

	public static native String jni_GetExtendedHeightExpression(long handle);

	public static native String jni_GetFillForeColorExpression(long handle);

	public static native String jni_GetFillModeExpression(long handle);

	public static native String jni_GetFillSymbolIDExpression(long handle);

	public static native String jni_GetLineColorExpression(long handle);

	public static native String jni_GetLineSymbolIDExpression(long handle);

	public static native String jni_GetLineWidthExpression(long handle);

	public static native String jni_GetMarker3DRotateXExpression(long handle);

	public static native String jni_GetMarker3DRotateYExpression(long handle);

	public static native String jni_GetMarker3DRotateZExpression(long handle);

	public static native String jni_GetMarker3DScaleXExpression(long handle);

	public static native String jni_GetMarker3DScaleYExpression(long handle);

	public static native String jni_GetMarker3DScaleZExpression(long handle);

	public static native String jni_GetMarkerColorExpression(long handle);

	public static native String jni_GetMarkerFileExpression(long handle);

	public static native String jni_GetMarkerScaleExpression(long handle);

	public static native String jni_GetMarkerSymbolIDExpression(long handle);

	public static native long jni_New();

	public static native void jni_SetAltitudeModeExpression(String value, long handle);

	public static native void jni_SetBillboardModeExpression(String value, long handle);

	public static native void jni_SetBottomAltitudeExpression(String value, long handle);

	public static native void jni_SetExtendedHeightExpression(String value, long handle);

	public static native void jni_SetFillForeColorExpression(String value, long handle);

	public static native void jni_SetFillModeExpression(String value, long handle);

	public static native void jni_SetFillSymbolIDExpression(String value, long handle);

	public static native void jni_SetLineColorExpression(String value, long handle);

	public static native void jni_SetLineSymbolIDExpression(String value, long handle);

	public static native void jni_SetLineWidthExpression(String value, long handle);

	public static native void jni_SetMarker3DRotateXExpression(String value, long handle);

	public static native void jni_SetMarker3DRotateYExpression(String value, long handle);

	public static native void jni_SetMarker3DRotateZExpression(String value, long handle);

	public static native void jni_SetMarker3DScaleXExpression(String value, long handle);

	public static native void jni_SetMarker3DScaleYExpression(String value, long handle);

	public static native void jni_SetMarker3DScaleZExpression(String value, long handle);

	public static native void jni_SetMarkerColorExpression(String value, long handle);

	public static native void jni_SetMarkerFileExpression(String value, long handle);

	public static native void jni_SetMarkerScaleExpression(String value, long handle);

	public static native void jni_SetMarkerSymbolIDExpression(String value, long handle);
}
