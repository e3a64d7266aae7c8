package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerHeatmapNative {
	private LayerHeatmapNative() {
	}

	public static native String jni_GetAggregationFun(long arg0);

	public static native int jni_GetColorType(long arg0);

	public static native Object jni_GetColorset(long arg0);

	public static native double jni_GetCurrentWindowMaxValue(long arg0);

	public static native double jni_GetCurrentWindowMinValue(long arg0);

	public static native double jni_GetFuzzyDegree(long arg0);

	public static native double jni_GetIntensity(long arg0);

	public static native double jni_GetInternalMaxValue(long arg0);

	public static native double jni_GetInternalMinValue(long arg0);

	public static native boolean jni_GetIsUseCurrentView(long arg0);

	public static native boolean jni_GetIsUserDef(long arg0);

	public static native int jni_GetKernelRadius(long arg0);

	public static native int jni_GetMaxColor(long arg0);

	public static native double jni_GetMaxValue(long arg0);

	public static native int jni_GetMinColor(long arg0);

	public static native double jni_GetMinValue(long arg0);

	public static native double jni_GetUserdefMaxScale(long arg0);

	public static native String jni_GetWeightField(long arg0);

	public static native boolean jni_IsLayerHeatmap(long arg0);

	public static native void jni_SetAggregationFun(long arg0, String arg1);

	public static native void jni_SetColorType(long arg0, int arg1);

	public static native void jni_SetColorset(long arg0, long arg1);

	public static native void jni_SetFuzzyDegree(long arg0, double arg1);

	public static native void jni_SetIntensity(long arg0, double arg1);

	public static native void jni_SetIsUseCurrentView(long arg0, boolean arg1);

	public static native void jni_SetIsUserDef(long arg0, boolean arg1);

	public static native void jni_SetKernelRadius(long arg0, int arg1);

	public static native void jni_SetMaxColor(long arg0, int arg1);

	public static native void jni_SetMaxValue(long arg0, double arg1);

	public static native void jni_SetMinColor(long arg0, int arg1);

	public static native void jni_SetMinValue(long arg0, double arg1);

	public static native void jni_SetUserdefMaxScale(long arg0, double arg1);

	public static native void jni_SetWeightField(long arg0, String arg1);

	public static native void jni_UpdateData(long arg0);
}
