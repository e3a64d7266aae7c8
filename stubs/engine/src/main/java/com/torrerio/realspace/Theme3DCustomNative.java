package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Theme3DCustomNative {
	private Theme3DCustomNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetAltitudeModeExpression(long arg0);

	public static native String jni_GetBillboardModeExpression(long arg0);

	public static native String jni_GetBottomAltitudeExpression(long arg0);

	public static native String jni_GetExtendedHeightExpression(long arg0);

	public static native String jni_GetFillForeColorExpression(long arg0);

	public static native String jni_GetFillModeExpression(long arg0);

	public static native String jni_GetFillSymbolIDExpression(long arg0);

	public static native String jni_GetLineColorExpression(long arg0);

	public static native String jni_GetLineSymbolIDExpression(long arg0);

	public static native String jni_GetLineWidthExpression(long arg0);

	public static native String jni_GetMarker3DRotateXExpression(long arg0);

	public static native String jni_GetMarker3DRotateYExpression(long arg0);

	public static native String jni_GetMarker3DRotateZExpression(long arg0);

	public static native String jni_GetMarker3DScaleXExpression(long arg0);

	public static native String jni_GetMarker3DScaleYExpression(long arg0);

	public static native String jni_GetMarker3DScaleZExpression(long arg0);

	public static native String jni_GetMarkerColorExpression(long arg0);

	public static native String jni_GetMarkerFileExpression(long arg0);

	public static native String jni_GetMarkerScaleExpression(long arg0);

	public static native String jni_GetMarkerSymbolIDExpression(long arg0);

	public static native long jni_New();

	public static native void jni_SetAltitudeModeExpression(String arg0, long arg1);

	public static native void jni_SetBillboardModeExpression(String arg0, long arg1);

	public static native void jni_SetBottomAltitudeExpression(String arg0, long arg1);

	public static native void jni_SetExtendedHeightExpression(String arg0, long arg1);

	public static native void jni_SetFillForeColorExpression(String arg0, long arg1);

	public static native void jni_SetFillModeExpression(String arg0, long arg1);

	public static native void jni_SetFillSymbolIDExpression(String arg0, long arg1);

	public static native void jni_SetLineColorExpression(String arg0, long arg1);

	public static native void jni_SetLineSymbolIDExpression(String arg0, long arg1);

	public static native void jni_SetLineWidthExpression(String arg0, long arg1);

	public static native void jni_SetMarker3DRotateXExpression(String arg0, long arg1);

	public static native void jni_SetMarker3DRotateYExpression(String arg0, long arg1);

	public static native void jni_SetMarker3DRotateZExpression(String arg0, long arg1);

	public static native void jni_SetMarker3DScaleXExpression(String arg0, long arg1);

	public static native void jni_SetMarker3DScaleYExpression(String arg0, long arg1);

	public static native void jni_SetMarker3DScaleZExpression(String arg0, long arg1);

	public static native void jni_SetMarkerColorExpression(String arg0, long arg1);

	public static native void jni_SetMarkerFileExpression(String arg0, long arg1);

	public static native void jni_SetMarkerScaleExpression(String arg0, long arg1);

	public static native void jni_SetMarkerSymbolIDExpression(String arg0, long arg1);
}
