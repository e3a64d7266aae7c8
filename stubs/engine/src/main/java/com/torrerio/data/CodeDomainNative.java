package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CodeDomainNative {
	private CodeDomainNative() {
	}

	public static native boolean jni_Add(long handle, long arg0);

	public static native void jni_Append(long handle, long[] arg0);

	public static native long[] jni_GetCodeInfos(long handle);

	public static native long jni_Get(long handle, int arg0);

	public static native long jni_New2(int arg0, String arg1, String arg2, int arg3, long[] arg4);

	public static native long jni_New3(int arg0, String arg1, String arg2, int arg3);

	public static native long jni_New();

	public static native void jni_RemoveAll(long handle);

	public static native void jni_Remove(long handle, int arg0);

	public static native boolean jni_Set(long handle, int arg0, long arg1);
}
