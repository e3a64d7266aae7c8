package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CompactFileNative {
	private CompactFileNative() {
	}

	public static native boolean jni_Close(long handle);

	public static native int jni_Create(long handle, String cfPath, int arg1, int arg2, String pwd);

	public static native void jni_Delete(long handle);

	public static native byte[] jni_GetAt(long handle, int arg0, int arg1);

	public static native long jni_New();

	public static native int jni_Open(long handle, String cfPath, String pwd, int arg2);

	public static native int jni_SetAt(long handle, int arg0, int arg1, byte[] tileData);

	public static native byte[] jni_GetData(String file, String password, int row, int column);
}
