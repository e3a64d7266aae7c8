package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoTextNative {
	private GeoTextNative() {
	}

	public static native void jni_AddPart(long arg0, com.torrerio.data.TextPart arg1);

	public static native int jni_GetPartCount(long arg0);

	public static native com.torrerio.data.TextPart jni_GetPart(long arg0, int arg1);

	public static native com.torrerio.data.TextStyle jni_GetTextStyle(long arg0);

	public static native String jni_GetText(long arg0);

	public static native void jni_SetTextStyle(long arg0, Object arg1);
}
