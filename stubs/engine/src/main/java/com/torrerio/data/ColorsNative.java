package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ColorsNative {
	private ColorsNative() {
	}

	public static native void jni_AddRange(long arg0, Object arg1);

	public static native void jni_Add(long arg0, Object arg1);

	public static native void jni_Clear(long arg0);

	public static native com.torrerio.data.Colors jni_CreateInstance(Object arg0, boolean arg1);

	public static native com.torrerio.data.Colors jni_CreateInstance(long arg0, boolean arg1);

	public static native int jni_GetCount(long arg0);

	public static native Object jni_Get(long arg0, int arg1);

	public static native com.torrerio.data.Colors jni_MakeGradient(int arg0, com.torrerio.data.ColorGradientType arg1, boolean arg2);

	public static native com.torrerio.data.Colors jni_MakeRandom(int arg0);

	public static native long jni_New(com.torrerio.data.Colors arg0);

	public static native long jni_New(java.awt.Color[] arg0);

	public static native long jni_New(long arg0, boolean arg1);

	public static native Object jni_ToArray(long arg0);
}
