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

	public static native void jni_Multipy2(double x, double y, double z, long handle, double[] arrDouble);

	public static native long jni_Multipy(long handle, long arg0);

	public static native long jni_New2(long handle);

	public static native long jni_New();

	public static native long jni_RotateXYZ(double rotationX, double rotationY, double rotationZ);

	public static native long jni_RotateX(double angle);

	public static native long jni_RotateY(double angle);

	public static native long jni_RotateZ(double angle);

	public static native long jni_Scale(double x, double y, double z);

	public static native void jni_SetArrayValue(long handle, double[] matrix);

	public static native boolean jni_ToAnglesXYZ(long handle, double[] anglesXYZ);

	public static native boolean jni_ToAnglesXZY(long handle, double[] anglesXYZ);

	public static native boolean jni_ToAnglesYXZ(long handle, double[] anglesXYZ);

	public static native boolean jni_ToAnglesYZX(long handle, double[] anglesXYZ);

	public static native boolean jni_ToAnglesZXY(long handle, double[] anglesXYZ);

	public static native boolean jni_ToAnglesZYX(long handle, double[] arrAngles);

	public static native long jni_Translate(double x, double y, double z);
}
