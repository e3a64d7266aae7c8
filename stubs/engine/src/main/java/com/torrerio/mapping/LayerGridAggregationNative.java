package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LayerGridAggregationNative {
	private LayerGridAggregationNative() {
	}

	public static native String jni_GetAggregationFun(long handle);

	public static native int jni_GetColorType(long handle);

	public static native Object jni_GetColorset(long handle);

	public static native int jni_GetGridHeight(long handle);

	public static native long jni_GetGridLabelStyle(long handle);

	public static native long jni_GetGridLineStyle(long handle);

	public static native int jni_GetGridType(long handle);

	public static native int jni_GetGridWidth(long handle);

	public static native boolean jni_GetIsShowLabel(long handle);

	public static native int jni_GetMaxColor(long handle);

	public static native int jni_GetMinColor(long handle);

	public static native long jni_GetOriginalPointStyle(long handle);

	public static native double jni_GetUserdefMaxScale(long handle);

	public static native String jni_GetWeightField(long handle);

	public static native boolean jni_IsLayerGridAggregation(long handle);

	public static native void jni_SetAggregationFun(long handle, String transType);

	public static native void jni_SetColorType(long handle, int arg0);

	public static native void jni_SetColorset(long handle, long ugcColors);

	public static native void jni_SetGridHeight(long handle, int height);

	public static native void jni_SetGridLabelStyle(long handle, long arg0);

	public static native void jni_SetGridLineStyle(long handle, long arg0);

	public static native void jni_SetGridType(long handle, int arg0);

	public static native void jni_SetGridWidth(long handle, int width);

	public static native void jni_SetIsShowLabel(long handle, boolean isShow);

	public static native void jni_SetMaxColor(long handle, int arg0);

	public static native void jni_SetMinColor(long handle, int arg0);

	public static native void jni_SetOriginalPointStyle(long handle, long arg0);

	public static native void jni_SetUserdefMaxScale(long handle, double scale);

	public static native void jni_SetWeightField(long handle, String field);

	public static native void jni_UpdateData(long handle);
}
