package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGridRangeNative {
	private ThemeGridRangeNative() {
	}

	public static native boolean jni_AddToHead(long handle, String caption, boolean visible, int arg2, double start, double end);

	public static native boolean jni_AddToTail(long handle, String caption, boolean visible, int arg2, double start, double end);

	public static native void jni_Clear(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetCaptionAt(long handle, int index);

	public static native int jni_GetColorAt(long handle, int index);

	public static native int jni_GetCount(long handle);

	public static native boolean jni_GetIsVisibleAt(long handle, int index);

	public static native int jni_GetRangeMode(long handle);

	public static native double jni_GetValueAt(long handle, int arg0);

	public static native void jni_GetValues(long handle, double[] values);

	public static native long jni_MakeDefault(long handle, int numericRangeMode, double rangeParameter, int colorGradientTypeValue);

	public static native boolean jni_Merge(long handle, int index, int count, int arg2, String name);

	public static native long jni_New();

	public static native void jni_ReverseColor(long handle);

	public static native void jni_SetCaptionAt(long handle, int index, String caption);

	public static native void jni_SetColorAt(long handle, int index, int arg1);

	public static native void jni_SetIsVisibleAt(long handle, int index, boolean isVisible);

	public static native void jni_SetValueAt(long handle, int arg0, double arg1);

	public static native boolean jni_Split(long handle, int index, double splitValue, int arg2, String arg3, int arg4, String arg5);
}
