package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FieldValuesDisplayFilterNative {
	private FieldValuesDisplayFilterNative() {
	}

	public static native float[] jni_GetDisplayMode(long arg0);

	public static native String jni_GetFieldName(long arg0);

	public static native long[] jni_GetValues(long arg0);

	public static native long jni_New(long arg0);

	public static native void jni_SetDisplayMode(long arg0, com.torrerio.mapping.FieldValuesDisplayMode arg1);

	public static native void jni_SetFieldName(long arg0, String arg1);

	public static native void jni_SetValues(long arg0, Object arg1);
}
