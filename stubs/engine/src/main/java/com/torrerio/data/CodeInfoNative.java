package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CodeInfoNative {
	private CodeInfoNative() {
	}

	public static native java.util.Date jni_GetDateTime(long handle);

	public static native String jni_GetString(long handle);

	public static native FieldType jni_GetValueType(long handle);

	public static native long jni_New(long handle);
}
