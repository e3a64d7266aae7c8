package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ColorDictNative {
	private ColorDictNative() {
	}

	public static native void jni_Add(long handle, double key, int arg1);

	public static native void jni_Clear(long handle);

	public static native void jni_Delete(long handle);

	public static native int jni_GetColor(long handle, double key);

	public static native int jni_GetCount(long handle);

	public static native void jni_GetItem(long handle, int arg0, double[] javaKey, int[] javaColor);

	public static native boolean jni_IsExist(long handle, double key);

	public static native long jni_New();

	public static native void jni_Remove(long handle, double key);

	public static native void jni_SetColor(long handle, double key, int arg1);
}
