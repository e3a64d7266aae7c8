package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RangeInfoNative {
	private RangeInfoNative() {
	}

	public static native java.util.Date[] jni_GetDateTime(long handle);

	public static native Object jni_GetMaxValue(long handle);

	public static native Object jni_GetMinValue(long handle);

	public static native RangeType jni_GetType(long handle);

	public static native FieldType jni_GetValueType(long handle);
}
