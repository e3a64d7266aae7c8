package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGridUniqueNative {
	private ThemeGridUniqueNative() {
	}

	public static native int jni_Add(long handle, double arg0, boolean arg1, String arg2, int arg3);

	public static native void jni_Clear(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetCaptionAt(long handle, int arg0);

	public static native int jni_GetColorAt(long handle, int arg0);

	public static native int jni_GetCount(long handle);

	public static native int jni_GetDefaultColor(long handle);

	public static native boolean jni_GetIsVisible(long handle, int arg0);

	public static native int jni_GetSpecialValue(long handle);

	public static native double jni_GetUniqueAt(long handle, int arg0);

	public static native int jni_IndexOf(long handle, double arg0);

	public static native boolean jni_Insert(long handle, int arg0, double arg1, boolean arg2, String arg3, int arg4);

	public static native boolean jni_IsExist(long handle, double arg0);

	public static native boolean jni_IsSpecialValueTransparent(long handle);

	public static native long jni_MakeDefault(long handle, int arg0);

	public static native long jni_New();

	public static native boolean jni_Remove(long handle, int arg0);

	public static native void jni_ReverseColor(long handle);

	public static native void jni_SetCaptionAt(long handle, int arg0, String arg1);

	public static native void jni_SetColorAt(long handle, int arg0, int arg1);

	public static native void jni_SetDefaultColor(long handle, int arg0);

	public static native void jni_SetIsVisible(long handle, int arg0, boolean arg1);

	public static native void jni_SetSpecialValueTransparent(long handle, boolean arg0);

	public static native void jni_SetSpecialValue(long handle, int arg0);

	public static native void jni_SetUniqueAt(long handle, int arg0, double arg1);
}
