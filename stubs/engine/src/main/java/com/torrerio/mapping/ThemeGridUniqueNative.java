package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGridUniqueNative {
	private ThemeGridUniqueNative() {
	}

	public static native int jni_Add(long handle, double arg0, boolean visible, String caption, int arg3);

	public static native void jni_Clear(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetCaptionAt(long handle, int indexInCollection);

	public static native int jni_GetColorAt(long handle, int indexInCollection);

	public static native int jni_GetCount(long handle);

	public static native int jni_GetDefaultColor(long handle);

	public static native boolean jni_GetIsVisible(long handle, int indexInCollection);

	public static native int jni_GetSpecialValue(long handle);

	public static native double jni_GetUniqueAt(long handle, int indexInCollection);

	public static native int jni_IndexOf(long handle, double unique);

	public static native boolean jni_Insert(long handle, int index, double unique, boolean visible, String caption, int arg4);

	public static native boolean jni_IsExist(long handle, double unique);

	public static native boolean jni_IsSpecialValueTransparent(long handle);

	public static native long jni_MakeDefault(long handle, int arg0);

	public static native long jni_New();

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_ReverseColor(long handle);

	public static native void jni_SetCaptionAt(long handle, int indexInCollection, String caption);

	public static native void jni_SetColorAt(long handle, int indexInCollection, int arg1);

	public static native void jni_SetDefaultColor(long handle, int rgb);

	public static native void jni_SetIsVisible(long handle, int indexInCollection, boolean value);

	public static native void jni_SetSpecialValueTransparent(long handle, boolean bSpecialValueTransparent);

	public static native void jni_SetSpecialValue(long handle, int nSpecialValue);

	public static native void jni_SetUniqueAt(long handle, int indexInCollection, double value);
}
