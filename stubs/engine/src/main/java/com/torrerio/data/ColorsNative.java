package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ColorsNative {
	private ColorsNative() {
	}

	public static native void jni_AddRange(long handle, Object arg0);

	public static native void jni_Add(long handle, Object arg0);

	public static native void jni_Clear(long handle);

	public static native Colors jni_CreateInstance(Object arg0, boolean arg1);

	public static native Colors jni_CreateInstance(long handle, boolean arg0);

	public static native int jni_GetCount(long handle);

	public static native java.awt.Color jni_Get(long handle, int arg0);

	public static native Colors jni_MakeGradient(int arg0, ColorGradientType arg1, boolean arg2);

	public static native Colors jni_MakeRandom(int arg0);

	public static native long jni_New(Colors arg0);

	public static native long jni_New(java.awt.Color[] arg0);

	public static native long jni_New(long handle, boolean arg0);

	public static native Object jni_ToArray(long handle);
}
