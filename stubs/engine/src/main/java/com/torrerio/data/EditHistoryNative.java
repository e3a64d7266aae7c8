package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class EditHistoryNative {
	private EditHistoryNative() {
	}

	public static native boolean jni_Add2(long arg0, int arg1, long arg2, boolean arg3);

	public static native boolean jni_Add(long arg0, int arg1, long arg2, boolean arg3);

	public static native boolean jni_BatchBegin(long arg0);

	public static native void jni_BatchCancel(long arg0);

	public static native void jni_BatchEnd(long arg0);

	public static native void jni_CustomEditModify(long arg0, int[] arg1, boolean arg2);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_GetCanRedo(long arg0);

	public static native boolean jni_GetCanUndo(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native int jni_GetCurrentIndex(long arg0);

	public static native int jni_GetMaxCount(long arg0);

	public static native long jni_New();

	public static native boolean jni_RedoCount(long arg0, int arg1);

	public static native boolean jni_Redo(long arg0);

	public static native boolean jni_RemoveRange(long arg0, int arg1, int arg2);

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native void jni_SetMaxCount(long arg0, int arg1);

	public static native boolean jni_UndoCount(long arg0, int arg1);

	public static native boolean jni_Undo(long arg0);
}
