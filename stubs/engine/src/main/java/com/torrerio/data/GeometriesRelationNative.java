package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeometriesRelationNative {
	private GeometriesRelationNative() {
	}

	public static native boolean jni_Check(long handle, int arg0, int arg1);

	public static native void jni_Delete(long handle);

	public static native void jni_GetBounds(long handle, double[] arg0);

	public static native int jni_GetGriddingLevel(long handle);

	public static native double jni_GetInterval(long handle);

	public static native int jni_GetSrcCount(long handle);

	public static native boolean jni_Insert(long handle, long arg0, int arg1);

	public static native int[] jni_Match1(long handle, long arg0, int arg1, int[] arg2);

	public static native int[] jni_Match2(long handle, double arg0, double arg1, int arg2, int[] arg3);

	public static native int[] jni_Match3(long handle, double[] arg0, double[] arg1, int arg2);

	public static native int[] jni_Match4(long handle, long[] arg0, int arg1);

	public static native long jni_New(boolean arg0);

	public static native void jni_SetGriddingLevel(long handle, int arg0);

	public static native void jni_SetInterval(long handle, double arg0);

	public static native int[] jni_intersectExtents(long handle, double arg0, double arg1, double arg2, double arg3);

	public static native boolean jni_isMatch1(long handle, double arg0, double arg1, int arg2, int arg3);

	public static native boolean jni_isMatch2(long handle, long arg0, int arg1, int arg2);
}
