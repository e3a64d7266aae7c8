package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Selection3DNative {
	private Selection3DNative() {
	}

	public static native int jni_AddRange(long handle, int[] ids);

	public static native int jni_Add(long handle, int id);

	public static native void jni_Clear(long handle);

	public static native void jni_Delete(long handle);

	public static native int jni_GetCount(long handle);

	public static native long jni_GetStyle(long handle);

	public static native int jni_Get(long handle, int index);

	public static native int jni_IndexOf(long handle, int id);

	public static native boolean jni_IsBoundingBoxVisible(long handle);

	public static native long jni_New();

	public static native int jni_RemoveRange(long handle, int index, int count);

	public static native boolean jni_Remove(long handle, int index);

	public static native void jni_SetBoundingBoxVisible(long handle, boolean value);

	public static native void jni_SetStyle(long handle, long arg0);

	public static native void jni_UpdateData(long handle);
}
