package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetMosaicNative {
	private DatasetMosaicNative() {
	}

	public static native void jni_AddFiles1(long handle, String[] arg0, String arg1);

	public static native int jni_BuildOverview(long handle, String arg0, int arg1, int arg2, int arg3, Boolean arg4, Double arg5);

	public static native boolean jni_BuildPyramid(long handle, int arg0, Boolean arg1);

	public static native int jni_BuildStatistics(long handle);

	public static native int jni_Clear(long handle);

	public static native int jni_GetBandCount(long handle);

	public static native long jni_GetBoundaryDataset(long handle);

	public static native long jni_GetClipDataset(long handle);

	public static native long jni_GetFootprintDataset(long handle);

	public static native int jni_GetHeight(long handle);

	public static native int jni_GetPixelFormat(long handle);

	public static native int jni_GetWidth(long handle);

	public static native int jni_Rebuild(long handle, boolean arg0, boolean arg1, long arg2, boolean arg3, String arg4, boolean arg5, boolean arg6);

	public static native int jni_RemoveOverview(long handle);

	public static native boolean jni_getStatistics(long handle, int[] arg0, long[] arg1);
}
