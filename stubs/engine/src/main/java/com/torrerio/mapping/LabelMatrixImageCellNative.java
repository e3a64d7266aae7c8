package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LabelMatrixImageCellNative {
	private LabelMatrixImageCellNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native double jni_GetAngle(long arg0);

	public static native double jni_GetHeight(long arg0);

	public static native String jni_GetPathField(long arg0);

	public static native double jni_GetWidth(long arg0);

	public static native boolean jni_IsSizeFixed(long arg0);

	public static native long jni_New();

	public static native void jni_SetAngle(long arg0, double arg1);

	public static native void jni_SetHeight(long arg0, double arg1);

	public static native void jni_SetPathField(long arg0, String arg1);

	public static native void jni_SetSizeFixed(long arg0, boolean arg1);

	public static native void jni_SetWidth(long arg0, double arg1);
}
