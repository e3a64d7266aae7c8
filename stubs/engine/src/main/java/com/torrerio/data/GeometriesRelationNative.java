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

	public static native void jni_GetBounds(long handle, double[] values);

	public static native int jni_GetGriddingLevel(long handle);

	public static native double jni_GetInterval(long handle);

	public static native int jni_GetSrcCount(long handle);

	public static native boolean jni_Insert(long handle, long arg0, int value);

	public static native int[] jni_Match1(long handle, long arg0, int arg1, int[] excludes);

	public static native int[] jni_Match2(long handle, double x, double y, int arg2, int[] excludes);

	public static native int[] jni_Match3(long handle, double[] xs, double[] ys, int arg2);

	public static native int[] jni_Match4(long handle, long[] handles, int arg1);

	public static native long jni_New(boolean arg0);

	public static native void jni_SetGriddingLevel(long handle, int arg0);

	public static native void jni_SetInterval(long handle, double interval);

	public static native int[] jni_intersectExtents(long handle, double left, double top, double right, double bottom);

	public static native boolean jni_isMatch1(long handle, double x, double y, int arg2, int srcValue);

	public static native boolean jni_isMatch2(long handle, long arg0, int arg1, int srcValue);
}
