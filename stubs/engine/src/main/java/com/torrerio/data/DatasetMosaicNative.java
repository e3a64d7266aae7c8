package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DatasetMosaicNative {
	private DatasetMosaicNative() {
	}

	public static native void jni_AddFiles1(long handle, String[] files, String clipFileExtension);

	public static native int jni_BuildOverview(long handle, String fileFullPath, int maxWidth, int maxHeight, int level, Boolean discardBlackPixel, Double blackPixelValue);

	public static native boolean jni_BuildPyramid(long handle, int arg0, Boolean overwrite);

	public static native int jni_BuildStatistics(long handle);

	public static native int jni_Clear(long handle);

	public static native int jni_GetBandCount(long handle);

	public static native long jni_GetBoundaryDataset(long handle);

	public static native long jni_GetClipDataset(long handle);

	public static native long jni_GetFootprintDataset(long handle);

	public static native int jni_GetHeight(long handle);

	public static native int jni_GetPixelFormat(long handle);

	public static native int jni_GetWidth(long handle);

	public static native int jni_Rebuild(long handle, boolean isRebuildFootPrint, boolean isRebuildBoundary, long regionHandle, boolean isRebuildClip, String clipFileExtension, boolean isAutoContour, boolean isExactClip);

	public static native int jni_RemoveOverview(long handle);

	public static native boolean jni_getStatistics(long handle, int[] arg0, long[] itemHandles);
}
