package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LabelMatrixSymbolCellNative {
	private LabelMatrixSymbolCellNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native String jni_GetPathField(long handle);

	public static native long jni_GetStyle(long handle);

	public static native long jni_New();

	public static native void jni_SetPathField(long handle, String value);

	public static native void jni_SetStyle(long handle, long arg0);
}
