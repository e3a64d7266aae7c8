package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LabelMatrixImageCellNative {
	private LabelMatrixImageCellNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native double jni_GetAngle(long handle);

	public static native double jni_GetHeight(long handle);

	public static native String jni_GetPathField(long handle);

	public static native double jni_GetWidth(long handle);

	public static native boolean jni_IsSizeFixed(long handle);

	public static native long jni_New();

	public static native void jni_SetAngle(long handle, double value);

	public static native void jni_SetHeight(long handle, double value);

	public static native void jni_SetPathField(long handle, String value);

	public static native void jni_SetSizeFixed(long handle, boolean isSizeFixed);

	public static native void jni_SetWidth(long handle, double value);
}
