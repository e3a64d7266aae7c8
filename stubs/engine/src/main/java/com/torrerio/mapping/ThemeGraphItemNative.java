package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGraphItemNative {
	private ThemeGraphItemNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetCaption(long handle);

	public static native double[] jni_GetDoubleMemoryValues(long handle);

	public static native String jni_GetGraphExpression(long handle);

	public static native long jni_GetRangeSetting(long handle);

	public static native long jni_GetUniformStyle(long handle);

	public static native long jni_New();

	public static native void jni_Reset(long handle);

	public static native void jni_SetCaption(long handle, String caption);

	public static native void jni_SetDoubleMemoryValues(long handle, double[] values);

	public static native void jni_SetGraphExpression(long handle, String graphExpression);

	public static native void jni_SetRangeSetting(long handle, int arg0);

	public static native void jni_SetRangeSetting(long handle, long arg0);

	public static native void jni_SetUniformStyle(long handle, long styleHandle);
}
