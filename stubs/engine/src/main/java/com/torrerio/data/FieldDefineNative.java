package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FieldDefineNative {
	private FieldDefineNative() {
	}

	public static native void jni_SetFieldLength(long arg0, int arg1);

	public static native void jni_SetFieldName(long arg0, String arg1);

	public static native void jni_SetFieldType(long arg0, com.torrerio.data.FieldType arg1);
}
