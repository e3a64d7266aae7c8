package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TextureDataNative {
	private TextureDataNative() {
	}

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromFile(long handle, String filepath);

	public static native byte[] jni_GetData(long handle, int[] sizeinfo);

	public static native int jni_GetHeight(long handle);

	public static native int jni_GetWidth(long handle);

	public static native long jni_New2(long handle);

	public static native long jni_New();

	public static native void jni_SetData(long handle, int[] rgbData, int width, int height);

	public static native String jni_getName(long handle);

	public static native void jni_setName(long handle, String arg0);
}
