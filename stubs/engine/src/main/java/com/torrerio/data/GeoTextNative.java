package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoTextNative {
	private GeoTextNative() {
	}

	public static native void jni_AddPart(long handle, TextPart arg0);

	public static native int jni_GetPartCount(long handle);

	public static native TextPart jni_GetPart(long handle, int arg0);

	public static native TextStyle jni_GetTextStyle(long handle);

	public static native String jni_GetText(long handle);

	public static native void jni_SetTextStyle(long handle, Object value);
}
