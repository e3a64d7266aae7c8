package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Selection3DNative {
	private Selection3DNative() {
	}

	public static native int jni_AddRange(long arg0, int[] arg1);

	public static native int jni_Add(long arg0, int arg1);

	public static native void jni_Clear(long arg0);

	public static native void jni_Delete(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native long jni_GetStyle(long arg0);

	public static native int jni_Get(long arg0, int arg1);

	public static native int jni_IndexOf(long arg0, int arg1);

	public static native boolean jni_IsBoundingBoxVisible(long arg0);

	public static native long jni_New();

	public static native int jni_RemoveRange(long arg0, int arg1, int arg2);

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native void jni_SetBoundingBoxVisible(long arg0, boolean arg1);

	public static native void jni_SetStyle(long arg0, long arg1);

	public static native void jni_UpdateData(long arg0);
}
