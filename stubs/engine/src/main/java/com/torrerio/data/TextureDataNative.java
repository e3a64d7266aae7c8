package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TextureDataNative {
	private TextureDataNative() {
	}

	public static native void jni_Delete(long arg0);

	public static native boolean jni_FromFile(long arg0, String arg1);

	public static native byte[] jni_GetData(long arg0, int[] arg1);

	public static native int jni_GetHeight(long arg0);

	public static native int jni_GetWidth(long arg0);

	public static native long jni_New2(long arg0);

	public static native long jni_New();

	public static native void jni_SetData(long arg0, int[] arg1, int arg2, int arg3);

	public static native String jni_getName(long arg0);

	public static native void jni_setName(long arg0, String arg1);
}
