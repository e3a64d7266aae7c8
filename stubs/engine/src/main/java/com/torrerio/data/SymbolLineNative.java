package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolLineNative {
	private SymbolLineNative() {
	}

	public static native int jni_Add(long arg0, long arg1);

	public static native boolean jni_BringForward(long arg0, int arg1);

	public static native boolean jni_BringToFront(long arg0, int arg1);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_Draw2(long arg0, long arg1, long arg2, double[] arg3, double[] arg4, long arg5);

	public static native boolean jni_Draw(long arg0, long arg1, long arg2, long arg3);

	public static native int jni_GetCount(long arg0);

	public static native long jni_GetDecoration(long arg0, int arg1);

	public static native long jni_Get(long arg0, int arg1);

	public static native boolean jni_Insert(long arg0, int arg1, long arg2);

	public static native boolean jni_InternalDraw(long arg0, long arg1, long arg2, long arg3);

	public static native long jni_New();

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native boolean jni_SendBackward(long arg0, int arg1);

	public static native boolean jni_SendToBack(long arg0, int arg1);

	public static native void jni_SetDecoration(long arg0, int arg1, long arg2);

	public static native void jni_Set(long arg0, int arg1, long arg2);
}
