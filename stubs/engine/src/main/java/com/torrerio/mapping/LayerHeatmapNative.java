package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerHeatmapNative {
	private LayerHeatmapNative() {
	}

	public static native String jni_GetAggregationFun(long handle);

	public static native int jni_GetColorType(long handle);

	public static native Object jni_GetColorset(long handle);

	public static native double jni_GetCurrentWindowMaxValue(long handle);

	public static native double jni_GetCurrentWindowMinValue(long handle);

	public static native double jni_GetFuzzyDegree(long handle);

	public static native double jni_GetIntensity(long handle);

	public static native double jni_GetInternalMaxValue(long handle);

	public static native double jni_GetInternalMinValue(long handle);

	public static native boolean jni_GetIsUseCurrentView(long handle);

	public static native boolean jni_GetIsUserDef(long handle);

	public static native int jni_GetKernelRadius(long handle);

	public static native int jni_GetMaxColor(long handle);

	public static native double jni_GetMaxValue(long handle);

	public static native int jni_GetMinColor(long handle);

	public static native double jni_GetMinValue(long handle);

	public static native double jni_GetUserdefMaxScale(long handle);

	public static native String jni_GetWeightField(long handle);

	public static native boolean jni_IsLayerHeatmap(long handle);

	public static native void jni_SetAggregationFun(long handle, String arg0);

	public static native void jni_SetColorType(long handle, int arg0);

	public static native void jni_SetColorset(long handle, long arg0);

	public static native void jni_SetFuzzyDegree(long handle, double value);

	public static native void jni_SetIntensity(long handle, double value);

	public static native void jni_SetIsUseCurrentView(long handle, boolean value);

	public static native void jni_SetIsUserDef(long handle, boolean value);

	public static native void jni_SetKernelRadius(long handle, int radius);

	public static native void jni_SetMaxColor(long handle, int arg0);

	public static native void jni_SetMaxValue(long handle, double arg0);

	public static native void jni_SetMinColor(long handle, int arg0);

	public static native void jni_SetMinValue(long handle, double value);

	public static native void jni_SetUserdefMaxScale(long handle, double scale);

	public static native void jni_SetWeightField(long handle, String field);

	public static native void jni_UpdateData(long handle);
}
