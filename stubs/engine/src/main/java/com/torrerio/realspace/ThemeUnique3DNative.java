package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeUnique3DNative {
	private ThemeUnique3DNative() {
	}

	public static native int jni_Add(long handle, String unique, boolean visible, String caption, long styleHandle);

	public static native void jni_Clear(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetCaptionAt(long handle, int index);

	public static native int jni_GetCount(long handle);

	public static native long jni_GetDefaultStyle(long handle);

	public static native boolean jni_GetIsVisible(long handle, int index);

	public static native long jni_GetStyleAt(long handle, int index);

	public static native String jni_GetUniqueAt(long handle, int index);

	public static native String jni_GetUniqueExpression(long handle);

	public static native int jni_IndexOf(long handle, String unique);

	public static native boolean jni_Insert(long handle, int index, String unique, boolean visible, String caption, long styleHandle);

	public static native boolean jni_IsDefaultModellingStyleEnabled(long handle);

	public static native boolean jni_IsExist(long handle, String arg0);

	public static native boolean jni_IsModellingStyleEnabled(long handle, int index);

	public static native long jni_MakeDefault(long handle, String uniqueExpression, long joinItemsHandle, int arg2);

	public static native boolean jni_MakeFourColor(long handle, String colorField);

	public static native long jni_New();

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_Reset(long handle);

	public static native void jni_ReverseStyle(long handle);

	public static native void jni_SetCaptionAt(long handle, int index, String caption);

	public static native void jni_SetDefaultModellingStyleEnabled(long handle, boolean value);

	public static native void jni_SetDefaultStyle(long handle, long styleHandle);

	public static native void jni_SetIsVisible(long handle, int index, boolean value);

	public static native void jni_SetModellingStyleEnabled(long handle, int index, boolean bValue);

	public static native void jni_SetStyleAt(long handle, int index, long arg1);

	public static native void jni_SetUniqueAt(long handle, int index, String value);

	public static native void jni_SetUniqueExpression(long handle, String value);
}
