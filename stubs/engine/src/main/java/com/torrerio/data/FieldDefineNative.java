package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FieldDefineNative {
	private FieldDefineNative() {
	}

	public static native void jni_SetFieldLength(long handle, int value);

	public static native void jni_SetFieldName(long handle, String value);

	public static native void jni_SetFieldType(long handle, FieldType value);
}
