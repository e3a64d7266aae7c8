package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LabelMatrixNative {
	private LabelMatrixNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native int jni_GetColumnCount(long handle);

	public static native long jni_GetLabel(long handle, int arg0, int arg1);

	public static native int jni_GetRowCount(long handle);

	public static native int jni_GetThemeLabelType(long handle, int arg0, int arg1);

	public static native long jni_New();

	public static native long jni_SetLabelMatrixImageCell(long handle, int column, int row, long arg2);

	public static native long jni_SetLabelMatrixSymbolCell(long handle, int column, int row, long arg2);

	public static native void jni_SetLabelNull(long handle, int column, int row);

	public static native void jni_SetSize(long handle, int columnCount, int rowCount);

	public static native long jni_SetThemeLabel(long handle, int column, int row, long arg2);
}
