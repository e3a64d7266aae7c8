package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BoundingBoxNative {
	private BoundingBoxNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native void jni_GetCenter(long handle, double[] arg0);

	public static native void jni_GetLower(long handle, double[] arg0);

	public static native void jni_GetUpper(long handle, double[] arg0);

	public static native long jni_New2(double arg0, double arg1, double arg2, double arg3, double arg4, double arg5);

	public static native long jni_New();

	public static native void jni_SetLower(long handle, double left, double down, double low);

	public static native void jni_SetUpper(long handle, double left, double down, double low);
}
