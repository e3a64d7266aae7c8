package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolLineNative {
	private SymbolLineNative() {
	}

	public static native int jni_Add(long handle, long lineBaseHandle);

	public static native boolean jni_BringForward(long handle, int index);

	public static native boolean jni_BringToFront(long handle, int index);

	public static native void jni_Delete(long handle);

	public static native boolean jni_Draw2(long handle, long arg0, long arg1, double[] arg2, double[] arg3, long arg4);

	public static native boolean jni_Draw(long handle, long arg0, long arg1, long arg2);

	public static native int jni_GetCount(long handle);

	public static native long jni_GetDecoration(long handle, int arg0);

	public static native long jni_Get(long handle, int arg0);

	public static native boolean jni_Insert(long handle, int index, long symbolLineBaseHandle);

	public static native boolean jni_InternalDraw(long handle, long arg0, long arg1, long arg2);

	public static native long jni_New();

	public static native boolean jni_Remove(long handle, int index);

	public static native boolean jni_SendBackward(long handle, int index);

	public static native boolean jni_SendToBack(long handle, int index);

	public static native void jni_SetDecoration(long handle, int arg0, long decorationHandle);

	public static native void jni_Set(long handle, int index, long lineBaseHandle);
}
