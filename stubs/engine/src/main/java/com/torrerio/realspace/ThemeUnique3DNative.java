package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeUnique3DNative {
	private ThemeUnique3DNative() {
	}

	public static native int jni_Add(long handle, String arg0, boolean arg1, String arg2, long arg3);

	public static native void jni_Clear(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetCaptionAt(long handle, int arg0);

	public static native int jni_GetCount(long handle);

	public static native long jni_GetDefaultStyle(long handle);

	public static native boolean jni_GetIsVisible(long handle, int arg0);

	public static native long jni_GetStyleAt(long handle, int arg0);

	public static native String jni_GetUniqueAt(long handle, int arg0);

	public static native String jni_GetUniqueExpression(long handle);

	public static native int jni_IndexOf(long handle, String arg0);

	public static native boolean jni_Insert(long handle, int arg0, String arg1, boolean arg2, String arg3, long arg4);

	public static native boolean jni_IsDefaultModellingStyleEnabled(long handle);

	public static native boolean jni_IsExist(long handle, String arg0);

	public static native boolean jni_IsModellingStyleEnabled(long handle, int arg0);

	public static native long jni_MakeDefault(long handle, String arg0, long arg1, int arg2);

	public static native boolean jni_MakeFourColor(long handle, String arg0);

	public static native long jni_New();

	public static native boolean jni_Remove(long handle, int arg0);

	public static native void jni_Reset(long handle);

	public static native void jni_ReverseStyle(long handle);

	public static native void jni_SetCaptionAt(long handle, int arg0, String arg1);

	public static native void jni_SetDefaultModellingStyleEnabled(long handle, boolean arg0);

	public static native void jni_SetDefaultStyle(long handle, long arg0);

	public static native void jni_SetIsVisible(long handle, int arg0, boolean arg1);

	public static native void jni_SetModellingStyleEnabled(long handle, int arg0, boolean arg1);

	public static native void jni_SetStyleAt(long handle, int arg0, long arg1);

	public static native void jni_SetUniqueAt(long handle, int arg0, String arg1);

	public static native void jni_SetUniqueExpression(long handle, String arg0);
}
