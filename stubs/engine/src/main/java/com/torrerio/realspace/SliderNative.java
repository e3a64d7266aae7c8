package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SliderNative {
	private SliderNative() {
	}

	public static native String jni_GetCurrentText(long arg0);

	public static native String jni_GetEndText(long arg0);

	public static native void jni_GetLocation(long arg0, int[] arg1);

	public static native String jni_GetStartText(long arg0);

	public static native double jni_GetValue(long arg0);

	public static native boolean jni_IsTextVisible(long arg0);

	public static native boolean jni_IsVisible(long arg0);

	public static native void jni_NewSelfEventHandle(long arg0, com.torrerio.realspace.Slider arg1);

	public static native void jni_SetCurrentText(long arg0, String arg1);

	public static native void jni_SetEndText(long arg0, String arg1);

	public static native void jni_SetLocation(long arg0, int arg1, int arg2);

	public static native void jni_SetStartText(long arg0, String arg1);

	public static native void jni_SetTextVisible(long arg0, boolean arg1);

	public static native void jni_SetValue(long arg0, double arg1);

	public static native void jni_SetVisible(long arg0, boolean arg1);
}
