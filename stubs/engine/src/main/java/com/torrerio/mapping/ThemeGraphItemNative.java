package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGraphItemNative {
	private ThemeGraphItemNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetCaption(long arg0);

	public static native double[] jni_GetDoubleMemoryValues(long arg0);

	public static native String jni_GetGraphExpression(long arg0);

	public static native long jni_GetRangeSetting(long arg0);

	public static native long jni_GetUniformStyle(long arg0);

	public static native long jni_New();

	public static native void jni_Reset(long arg0);

	public static native void jni_SetCaption(long arg0, String arg1);

	public static native void jni_SetDoubleMemoryValues(long arg0, double[] arg1);

	public static native void jni_SetGraphExpression(long arg0, String arg1);

	public static native void jni_SetRangeSetting(long arg0, int arg1);

	public static native void jni_SetRangeSetting(long arg0, long arg1);

	public static native void jni_SetUniformStyle(long arg0, long arg1);
}
