package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DomainNative {
	private DomainNative() {
	}

	public static native int jni_GetType(long arg0);

	public static native boolean jni_Check(long arg0, Object arg1);

	public static native com.torrerio.data.Domain jni_CreateInstance(long arg0, com.torrerio.data.DomainType arg1);
}
