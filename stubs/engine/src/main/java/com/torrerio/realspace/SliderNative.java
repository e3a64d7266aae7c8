package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SliderNative {
	private SliderNative() {
	}

	public static native String jni_GetCurrentText(long handle);

	public static native String jni_GetEndText(long handle);

	public static native void jni_GetLocation(long handle, int[] xAndy);

	public static native String jni_GetStartText(long handle);

	public static native double jni_GetValue(long handle);

	public static native boolean jni_IsTextVisible(long handle);

	public static native boolean jni_IsVisible(long handle);

	public static native void jni_NewSelfEventHandle(long handle, Slider arg0);

	public static native void jni_SetCurrentText(long handle, String value);

	public static native void jni_SetEndText(long handle, String value);

	public static native void jni_SetLocation(long handle, int arg0, int arg1);

	public static native void jni_SetStartText(long handle, String value);

	public static native void jni_SetTextVisible(long handle, boolean value);

	public static native void jni_SetValue(long handle, double value);

	public static native void jni_SetVisible(long handle, boolean value);
}
