package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeRangeNative {
	private ThemeRangeNative() {
	}

	public static native boolean jni_AddToHead(long handle, String caption, boolean visible, long styleHandle, double start, double end);

	public static native boolean jni_AddToTail(long handle, String caption, boolean visible, long styleHandle, double start, double end);

	public static native void jni_Clear(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native double jni_FormatThemeRangeValue(long handle, double arg0);

	public static native String jni_GetCaptionAt(long handle, int index);

	public static native int jni_GetCount(long handle);

	public static native double jni_GetCustomInterval(long handle);

	public static native boolean jni_GetIsVisibleAt(long handle, int index);

	public static native boolean jni_GetOffsetFixed(long handle);

	public static native String jni_GetOffsetX(long handle);

	public static native String jni_GetOffsetY(long handle);

	public static native double jni_GetPrecision(long handle);

	public static native String jni_GetRangeExpression(long handle);

	public static native int jni_GetRangeMethod(long handle);

	public static native long jni_GetStyleAt(long handle, int index);

	public static native void jni_GetStylesHandle(long handle, long[] styleHandles);

	public static native double jni_GetValueAt(long handle, int arg0);

	public static native int jni_GetValueCount(long handle);

	public static native void jni_GetValues(long handle, double[] breakPoint);

	public static native long jni_MakeDefault(long handle, String rangeExpression, long joinItemsHandle, int arg2, double rangeParameter, int arg4, double precision);

	public static native boolean jni_Merge(long handle, int index, int count, long styleHandle, String caption);

	public static native long jni_New();

	public static native void jni_ReverseStyle(long handle);

	public static native void jni_SetCaptionAt(long handle, int index, String caption);

	public static native void jni_SetIsVisibleAt(long handle, int index, boolean value);

	public static native void jni_SetOffsetFixed(long handle, boolean value);

	public static native void jni_SetOffsetX(long handle, String value);

	public static native void jni_SetOffsetY(long handle, String value);

	public static native void jni_SetPrecision(long handle, double value);

	public static native void jni_SetRangeExpression(long handle, String value);

	public static native void jni_SetStyleAt(long handle, int index, long arg1);

	public static native void jni_SetValueAt(long handle, int arg0, double arg1);

	public static native boolean jni_Split(long handle, int index, double splitValue, long style1Handle, String arg3, long style2Handle, String arg5);
}
