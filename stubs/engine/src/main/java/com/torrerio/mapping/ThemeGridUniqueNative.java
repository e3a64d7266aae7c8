package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGridUniqueNative {
	private ThemeGridUniqueNative() {
	}

	public static native int jni_Add(long arg0, double arg1, boolean arg2, String arg3, int arg4);

	public static native void jni_Clear(long arg0);

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetCaptionAt(long arg0, int arg1);

	public static native int jni_GetColorAt(long arg0, int arg1);

	public static native int jni_GetCount(long arg0);

	public static native int jni_GetDefaultColor(long arg0);

	public static native boolean jni_GetIsVisible(long arg0, int arg1);

	public static native int jni_GetSpecialValue(long arg0);

	public static native double jni_GetUniqueAt(long arg0, int arg1);

	public static native int jni_IndexOf(long arg0, double arg1);

	public static native boolean jni_Insert(long arg0, int arg1, double arg2, boolean arg3, String arg4, int arg5);

	public static native boolean jni_IsExist(long arg0, double arg1);

	public static native boolean jni_IsSpecialValueTransparent(long arg0);

	public static native long jni_MakeDefault(long arg0, int arg1);

	public static native long jni_New();

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native void jni_ReverseColor(long arg0);

	public static native void jni_SetCaptionAt(long arg0, int arg1, String arg2);

	public static native void jni_SetColorAt(long arg0, int arg1, int arg2);

	public static native void jni_SetDefaultColor(long arg0, int arg1);

	public static native void jni_SetIsVisible(long arg0, int arg1, boolean arg2);

	public static native void jni_SetSpecialValueTransparent(long arg0, boolean arg1);

	public static native void jni_SetSpecialValue(long arg0, int arg1);

	public static native void jni_SetUniqueAt(long arg0, int arg1, double arg2);
}
