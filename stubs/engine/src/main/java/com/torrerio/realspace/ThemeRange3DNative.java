package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeRange3DNative {
	private ThemeRange3DNative() {
	}

	public static native boolean jni_AddToHead(long arg0, String arg1, boolean arg2, long arg3, double arg4, double arg5);

	public static native boolean jni_AddToTail(long arg0, String arg1, boolean arg2, long arg3, double arg4, double arg5);

	public static native void jni_Clear(long arg0);

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetCaptionAt(long arg0, int arg1);

	public static native boolean jni_GetIsVisibleAt(long arg0, int arg1);

	public static native String jni_GetRangeExpression(long arg0);

	public static native int jni_GetRangeMode(long arg0);

	public static native long jni_GetStyleAt(long arg0, int arg1);

	public static native void jni_GetStylesHandle(long arg0, long[] arg1);

	public static native double jni_GetValueAt(long arg0, int arg1);

	public static native int jni_GetValueCount(long arg0);

	public static native void jni_GetValues(long arg0, double[] arg1);

	public static native boolean jni_IsModellingStyleEnabled(long arg0, int arg1);

	public static native long jni_MakeDefault(long arg0, String arg1, long arg2, int arg3, double arg4, int arg5);

	public static native boolean jni_Merge(long arg0, int arg1, int arg2, long arg3, String arg4);

	public static native long jni_New();

	public static native void jni_ReverseStyle(long arg0);

	public static native void jni_SetCaptionAt(long arg0, int arg1, String arg2);

	public static native void jni_SetIsVisibleAt(long arg0, int arg1, boolean arg2);

	public static native void jni_SetModellingStyleEnabled(long arg0, int arg1, boolean arg2);

	public static native void jni_SetRangeExpression(long arg0, String arg1);

	public static native void jni_SetStyleAt(long arg0, int arg1, long arg2);

	public static native void jni_SetValueAt(long arg0, int arg1, double arg2);

	public static native boolean jni_Split(long arg0, int arg1, double arg2, long arg3, String arg4, long arg5, String arg6);
}
