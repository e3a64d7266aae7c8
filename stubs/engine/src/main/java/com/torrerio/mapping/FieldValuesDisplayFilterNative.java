package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FieldValuesDisplayFilterNative {
	private FieldValuesDisplayFilterNative() {
	}

	public static native FieldValuesDisplayMode jni_GetDisplayMode(long handle);

	public static native String jni_GetFieldName(long handle);

	public static native long[] jni_GetValues(long handle);

	public static native long jni_New(long handle);

	public static native void jni_SetDisplayMode(long handle, FieldValuesDisplayMode value);

	public static native void jni_SetFieldName(long handle, String value);

	public static native void jni_SetValues(long handle, Object value);
}
