package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MatrixNative {
	private MatrixNative() {
	}

	public static native void jni_Delete(long handle);

	public static native void jni_GetArrayValue(long handle, double[] arg0);

	public static native void jni_Multipy2(double arg0, double arg1, double arg2, long arg3, double[] arg4);

	public static native long jni_Multipy(long handle, long arg0);

	public static native long jni_New2(long handle);

	public static native long jni_New();

	public static native long jni_RotateXYZ(double arg0, double arg1, double arg2);

	public static native long jni_RotateX(double arg0);

	public static native long jni_RotateY(double arg0);

	public static native long jni_RotateZ(double arg0);

	public static native long jni_Scale(double arg0, double arg1, double arg2);

	public static native void jni_SetArrayValue(long handle, double[] arg0);

	public static native boolean jni_ToAnglesXYZ(long handle, double[] arg0);

	public static native boolean jni_ToAnglesXZY(long handle, double[] arg0);

	public static native boolean jni_ToAnglesYXZ(long handle, double[] arg0);

	public static native boolean jni_ToAnglesYZX(long handle, double[] arg0);

	public static native boolean jni_ToAnglesZXY(long handle, double[] arg0);

	public static native boolean jni_ToAnglesZYX(long handle, double[] arg0);

	public static native long jni_Translate(double arg0, double arg1, double arg2);
}
