package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoMapBorderNative {
	private GeoMapBorderNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native int jni_GetBorderType(long arg0);

	public static native void jni_GetBounds(long arg0, double[] arg1);

	public static native String jni_GetCornerFillImageFile(long arg0);

	public static native int jni_GetCornerFillStartMode(long arg0);

	public static native long jni_GetCornerFillTextStyle(long arg0);

	public static native String jni_GetCornerFillText(long arg0);

	public static native int jni_GetCornerFillType(long arg0);

	public static native int jni_GetFillDirection(long arg0);

	public static native String jni_GetFillImageFile(long arg0);

	public static native long jni_GetFillStyle(long arg0);

	public static native long jni_GetFillTextStyle(long arg0);

	public static native String jni_GetFillText(long arg0);

	public static native int jni_GetFillType(long arg0);

	public static native int jni_GetInFrameColor(long arg0);

	public static native int jni_GetInFrameInterval(long arg0);

	public static native long jni_GetInFrameStyle(long arg0);

	public static native double jni_GetInFrameWidth(long arg0);

	public static native int jni_GetInLineColor(long arg0);

	public static native int jni_GetInLineInterval(long arg0);

	public static native long jni_GetInLineStyle(long arg0);

	public static native double jni_GetInLineWidth(long arg0);

	public static native int jni_GetOutFrameColor(long arg0);

	public static native int jni_GetOutFrameInterval(long arg0);

	public static native long jni_GetOutFrameStyle(long arg0);

	public static native double jni_GetOutFrameWidth(long arg0);

	public static native int jni_GetOutLineColor(long arg0);

	public static native int jni_GetOutLineInterval(long arg0);

	public static native long jni_GetOutLineStyle(long arg0);

	public static native double jni_GetOutLineWidth(long arg0);

	public static native long jni_New();

	public static native void jni_SetBorderType(long arg0, int arg1);

	public static native void jni_SetBounds(long arg0, double arg1, double arg2, double arg3, double arg4);

	public static native void jni_SetCornerFillImageFile(long arg0, String arg1);

	public static native void jni_SetCornerFillStartMode(long arg0, int arg1);

	public static native void jni_SetCornerFillTextStyle(long arg0, long arg1);

	public static native void jni_SetCornerFillText(long arg0, String arg1);

	public static native void jni_SetCornerFillType(long arg0, int arg1);

	public static native void jni_SetFillDirection(long arg0, int arg1);

	public static native void jni_SetFillImageFile(long arg0, String arg1);

	public static native void jni_SetFillStyle(long arg0, long arg1);

	public static native void jni_SetFillTextStyle(long arg0, long arg1);

	public static native void jni_SetFillText(long arg0, String arg1);

	public static native void jni_SetFillType(long arg0, int arg1);

	public static native void jni_SetInFrameColor(long arg0, int arg1);

	public static native void jni_SetInFrameInterval(long arg0, int arg1);

	public static native void jni_SetInFrameStyle(long arg0, long arg1);

	public static native void jni_SetInFrameWidth(long arg0, double arg1);

	public static native void jni_SetInLineColor(long arg0, int arg1);

	public static native void jni_SetInLineInterval(long arg0, int arg1);

	public static native void jni_SetInLineStyle(long arg0, long arg1);

	public static native void jni_SetInLineWidth(long arg0, double arg1);

	public static native void jni_SetOutFrameColor(long arg0, int arg1);

	public static native void jni_SetOutFrameInterval(long arg0, int arg1);

	public static native void jni_SetOutFrameStyle(long arg0, long arg1);

	public static native void jni_SetOutFrameWidth(long arg0, double arg1);

	public static native void jni_SetOutLineColor(long arg0, int arg1);

	public static native void jni_SetOutLineInterval(long arg0, int arg1);

	public static native void jni_SetOutLineStyle(long arg0, long arg1);

	public static native void jni_SetOutLineWidth(long arg0, double arg1);
}
