package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeUnique3DNative {
	private ThemeUnique3DNative() {
	}

	public static native int jni_Add(long arg0, String arg1, boolean arg2, String arg3, long arg4);

	public static native void jni_Clear(long arg0);

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native String jni_GetCaptionAt(long arg0, int arg1);

	public static native int jni_GetCount(long arg0);

	public static native long jni_GetDefaultStyle(long arg0);

	public static native boolean jni_GetIsVisible(long arg0, int arg1);

	public static native long jni_GetStyleAt(long arg0, int arg1);

	public static native String jni_GetUniqueAt(long arg0, int arg1);

	public static native String jni_GetUniqueExpression(long arg0);

	public static native int jni_IndexOf(long arg0, String arg1);

	public static native boolean jni_Insert(long arg0, int arg1, String arg2, boolean arg3, String arg4, long arg5);

	public static native boolean jni_IsDefaultModellingStyleEnabled(long arg0);

	public static native boolean jni_IsExist(long arg0, String arg1);

	public static native boolean jni_IsModellingStyleEnabled(long arg0, int arg1);

	public static native long jni_MakeDefault(long arg0, String arg1, long arg2, int arg3);

	public static native boolean jni_MakeFourColor(long arg0, String arg1);

	public static native long jni_New();

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native void jni_Reset(long arg0);

	public static native void jni_ReverseStyle(long arg0);

	public static native void jni_SetCaptionAt(long arg0, int arg1, String arg2);

	public static native void jni_SetDefaultModellingStyleEnabled(long arg0, boolean arg1);

	public static native void jni_SetDefaultStyle(long arg0, long arg1);

	public static native void jni_SetIsVisible(long arg0, int arg1, boolean arg2);

	public static native void jni_SetModellingStyleEnabled(long arg0, int arg1, boolean arg2);

	public static native void jni_SetStyleAt(long arg0, int arg1, long arg2);

	public static native void jni_SetUniqueAt(long arg0, int arg1, String arg2);

	public static native void jni_SetUniqueExpression(long arg0, String arg1);
}
