package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CoordSysTranslatorNative {
	private CoordSysTranslatorNative() {
	}

	public static native boolean jni_ConvertCUDATif(String inputFile, String outFile, long arg2, long arg3, long arg4, int arg5, double resolution);

	public static native boolean jni_ConvertDataSource2(long handle, long arg0, long arg1, int arg2);

	public static native boolean jni_ConvertDataSource(long handle, long arg0, long arg1, int arg2);

	public static native long jni_ConvertDataset2(long handle, long arg0, long arg1, String targetDatasetName, long arg3, int arg4, long arg5, CoordSysTransRunnable runnable);

	public static native long jni_ConvertDatasetModel2(long handle, long arg0, long arg1, String targetDatasetName, long arg3, int arg4, boolean bInstance);

	public static native boolean jni_ConvertDatasetModel(long handle, long arg0, long arg1, int arg2, boolean bInstance);

	public static native boolean jni_ConvertDataset(long handle, long arg0, long arg1, int arg2, long arg3);

	public static native boolean jni_ConvertGeometry(long handle, long arg0, long arg1, long arg2, int arg3);

	public static native boolean jni_ConvertPoints(double[] arg0, double[] arg1, long arg2, long arg3, long arg4, int arg5);

	public static native boolean jni_Forward(double[] arg0, double[] arg1, long handle);

	public static native void jni_GetPoints(long handle, double[] xs, double[] ys, long point3dHandle, double[] xs3d, double[] ys3d, double[] zs3d);

	public static native boolean jni_Inverse(double[] arg0, double[] arg1, long handle);

	public static native void jni_SetPoints(long handle, double[] xs, double[] ys, long point3dHandle, double[] xs3d, double[] ys3d, double[] zs3d);
}
