package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetMosaicNative {
	private DatasetMosaicNative() {
	}

	public static native void jni_AddFiles1(long arg0, String[] arg1, String arg2);

	public static native int jni_BuildOverview(long arg0, String arg1, int arg2, int arg3, int arg4, Boolean arg5, Double arg6);

	public static native boolean jni_BuildPyramid(long arg0, int arg1, Boolean arg2);

	public static native int jni_BuildStatistics(long arg0);

	public static native int jni_Clear(long arg0);

	public static native int jni_GetBandCount(long arg0);

	public static native long jni_GetBoundaryDataset(long arg0);

	public static native long jni_GetClipDataset(long arg0);

	public static native long jni_GetFootprintDataset(long arg0);

	public static native int jni_GetHeight(long arg0);

	public static native int jni_GetPixelFormat(long arg0);

	public static native int jni_GetWidth(long arg0);

	public static native int jni_Rebuild(long arg0, boolean arg1, boolean arg2, long arg3, boolean arg4, String arg5, boolean arg6, boolean arg7);

	public static native int jni_RemoveOverview(long arg0);

	public static native boolean jni_getStatistics(long arg0, int[] arg1, long[] arg2);
}
