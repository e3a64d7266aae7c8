package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CodeDomainNative {
	private CodeDomainNative() {
	}

	public static native boolean jni_Add(long handle, long arg0);

	public static native void jni_Append(long handle, long[] lCodeInfos);

	public static native long[] jni_GetCodeInfos(long handle);

	public static native long jni_Get(long handle, int index);

	public static native long jni_New2(int id, String domainName, String description, int arg3, long[] lCodeInfos);

	public static native long jni_New3(int id, String domainName, String domainDescription, int arg3);

	public static native long jni_New();

	public static native void jni_RemoveAll(long handle);

	public static native void jni_Remove(long handle, int index);

	public static native boolean jni_Set(long handle, int index, long arg1);
}
