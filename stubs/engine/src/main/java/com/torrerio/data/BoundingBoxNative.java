package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BoundingBoxNative {
	private BoundingBoxNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native void jni_GetCenter(long arg0, double[] arg1);

	public static native void jni_GetLower(long arg0, double[] arg1);

	public static native void jni_GetUpper(long arg0, double[] arg1);

	public static native long jni_New2(double arg0, double arg1, double arg2, double arg3, double arg4, double arg5);

	public static native long jni_New();

	public static native void jni_SetLower(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetUpper(long arg0, double arg1, double arg2, double arg3);
}
