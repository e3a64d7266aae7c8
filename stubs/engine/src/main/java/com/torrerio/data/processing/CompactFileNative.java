package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CompactFileNative {
	private CompactFileNative() {
	}

	public static native boolean jni_Close(long arg0);

	public static native int jni_Create(long arg0, String arg1, int arg2, int arg3, String arg4);

	public static native void jni_Delete(long arg0);

	public static native byte[] jni_GetAt(long arg0, int arg1, int arg2);

	public static native long jni_New();

	public static native int jni_Open(long arg0, String arg1, String arg2, int arg3);

	public static native int jni_SetAt(long arg0, int arg1, int arg2, byte[] arg3);
}
