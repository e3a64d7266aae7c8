package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DomainManagerNative {
	private DomainManagerNative() {
	}

	public static native boolean jni_CheckFieldIsValid(long handle, long arg0, long arg1, String fieldName);

	public static native long[] jni_GetAllDomain(long handle);

	public static native long jni_GetDomain(long handle, long arg0, String fieldName);

	public static native boolean jni_SetDomain(long handle, long arg0, String fieldName, long arg2);
}
