package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class EditHistoryNative {
	private EditHistoryNative() {
	}

	public static native boolean jni_Add2(long handle, int arg0, long lRHandle, boolean isCurrentOnly);

	public static native boolean jni_Add(long handle, int arg0, long lRHandle, boolean isCurrentOnly);

	public static native boolean jni_BatchBegin(long handle);

	public static native void jni_BatchCancel(long handle);

	public static native void jni_BatchEnd(long handle);

	public static native void jni_CustomEditModify(long handle, int[] arg0, boolean isUndo);

	public static native void jni_Delete(long handle);

	public static native boolean jni_GetCanRedo(long handle);

	public static native boolean jni_GetCanUndo(long handle);

	public static native int jni_GetCount(long handle);

	public static native int jni_GetCurrentIndex(long handle);

	public static native int jni_GetMaxCount(long handle);

	public static native long jni_New();

	public static native boolean jni_RedoCount(long handle, int count);

	public static native boolean jni_Redo(long handle);

	public static native boolean jni_RemoveRange(long handle, int arg0, int count);

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_SetMaxCount(long handle, int maxCount);

	public static native boolean jni_UndoCount(long handle, int count);

	public static native boolean jni_Undo(long handle);
}
