package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGridRangeNative {
	private ThemeGridRangeNative() {
	}

	public static native boolean jni_AddToHead(long arg0, String arg1, boolean arg2, int arg3, double arg4, double arg5);

	public static native boolean jni_AddToTail(long arg0, String arg1, boolean arg2, int arg3, double arg4, double arg5);

	public static native void jni_Clear(long arg0);

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetCaptionAt(long arg0, int arg1);

	public static native int jni_GetColorAt(long arg0, int arg1);

	public static native int jni_GetCount(long arg0);

	public static native boolean jni_GetIsVisibleAt(long arg0, int arg1);

	public static native int jni_GetRangeMode(long arg0);

	public static native double jni_GetValueAt(long arg0, int arg1);

	public static native void jni_GetValues(long arg0, double[] arg1);

	public static native long jni_MakeDefault(long arg0, int arg1, double arg2, int arg3);

	public static native boolean jni_Merge(long arg0, int arg1, int arg2, int arg3, String arg4);

	public static native long jni_New();

	public static native void jni_ReverseColor(long arg0);

	public static native void jni_SetCaptionAt(long arg0, int arg1, String arg2);

	public static native void jni_SetColorAt(long arg0, int arg1, int arg2);

	public static native void jni_SetIsVisibleAt(long arg0, int arg1, boolean arg2);

	public static native void jni_SetValueAt(long arg0, int arg1, double arg2);

	public static native boolean jni_Split(long arg0, int arg1, double arg2, int arg3, String arg4, int arg5, String arg6);
}
