package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoMapBorderNative {
	private GeoMapBorderNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native int jni_GetBorderType(long handle);

	public static native void jni_GetBounds(long handle, double[] rect);

	public static native String jni_GetCornerFillImageFile(long handle);

	public static native int jni_GetCornerFillStartMode(long handle);

	public static native long jni_GetCornerFillTextStyle(long handle);

	public static native String jni_GetCornerFillText(long handle);

	public static native int jni_GetCornerFillType(long handle);

	public static native int jni_GetFillDirection(long handle);

	public static native String jni_GetFillImageFile(long handle);

	public static native long jni_GetFillStyle(long handle);

	public static native long jni_GetFillTextStyle(long handle);

	public static native String jni_GetFillText(long handle);

	public static native int jni_GetFillType(long handle);

	public static native int jni_GetInFrameColor(long handle);

	public static native int jni_GetInFrameInterval(long handle);

	public static native long jni_GetInFrameStyle(long handle);

	public static native double jni_GetInFrameWidth(long handle);

	public static native int jni_GetInLineColor(long handle);

	public static native int jni_GetInLineInterval(long handle);

	public static native long jni_GetInLineStyle(long handle);

	public static native double jni_GetInLineWidth(long handle);

	public static native int jni_GetOutFrameColor(long handle);

	public static native int jni_GetOutFrameInterval(long handle);

	public static native long jni_GetOutFrameStyle(long handle);

	public static native double jni_GetOutFrameWidth(long handle);

	public static native int jni_GetOutLineColor(long handle);

	public static native int jni_GetOutLineInterval(long handle);

	public static native long jni_GetOutLineStyle(long handle);

	public static native double jni_GetOutLineWidth(long handle);

	public static native long jni_New();

	public static native void jni_SetBorderType(long handle, int value);

	public static native void jni_SetBounds(long handle, double left, double bottom, double right, double top);

	public static native void jni_SetCornerFillImageFile(long handle, String value);

	public static native void jni_SetCornerFillStartMode(long handle, int value);

	public static native void jni_SetCornerFillTextStyle(long handle, long arg0);

	public static native void jni_SetCornerFillText(long handle, String value);

	public static native void jni_SetCornerFillType(long handle, int value);

	public static native void jni_SetFillDirection(long handle, int value);

	public static native void jni_SetFillImageFile(long handle, String value);

	public static native void jni_SetFillStyle(long handle, long arg0);

	public static native void jni_SetFillTextStyle(long handle, long arg0);

	public static native void jni_SetFillText(long handle, String value);

	public static native void jni_SetFillType(long handle, int value);

	public static native void jni_SetInFrameColor(long handle, int arg0);

	public static native void jni_SetInFrameInterval(long handle, int value);

	public static native void jni_SetInFrameStyle(long handle, long arg0);

	public static native void jni_SetInFrameWidth(long handle, double value);

	public static native void jni_SetInLineColor(long handle, int arg0);

	public static native void jni_SetInLineInterval(long handle, int value);

	public static native void jni_SetInLineStyle(long handle, long arg0);

	public static native void jni_SetInLineWidth(long handle, double value);

	public static native void jni_SetOutFrameColor(long handle, int arg0);

	public static native void jni_SetOutFrameInterval(long handle, int value);

	public static native void jni_SetOutFrameStyle(long handle, long arg0);

	public static native void jni_SetOutFrameWidth(long handle, double value);

	public static native void jni_SetOutLineColor(long handle, int arg0);

	public static native void jni_SetOutLineInterval(long handle, int value);

	public static native void jni_SetOutLineStyle(long handle, long arg0);

	public static native void jni_SetOutLineWidth(long handle, double value);
}
