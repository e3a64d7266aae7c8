package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LabelMatrixNative {
	private LabelMatrixNative() {
	}

	public static native void jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native int jni_GetColumnCount(long arg0);

	public static native long jni_GetLabel(long arg0, int arg1, int arg2);

	public static native int jni_GetRowCount(long arg0);

	public static native int jni_GetThemeLabelType(long arg0, int arg1, int arg2);

	public static native long jni_New();

	public static native long jni_SetLabelMatrixImageCell(long arg0, int arg1, int arg2, long arg3);

	public static native long jni_SetLabelMatrixSymbolCell(long arg0, int arg1, int arg2, long arg3);

	public static native void jni_SetLabelNull(long arg0, int arg1, int arg2);

	public static native void jni_SetSize(long arg0, int arg1, int arg2);

	public static native long jni_SetThemeLabel(long arg0, int arg1, int arg2, long arg3);
}
