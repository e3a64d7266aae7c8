package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MosaicToolkitNative {
	private MosaicToolkitNative() {
	}

	public static native boolean jni_BuildPyramid(String path, int arg1);

	public static native String jni_GetFileInfo(String path);

	public static native java.util.HashMap<Integer,String> jni_GetMosaicFilePaths(long handle, Boolean arg0, double[] arg1, int arg2);

	public static native java.util.HashMap<Integer,String> jni_GetMosaicFilePaths(long handle, Boolean arg0, Object arg1, int arg2);

	public static native java.util.HashMap<Integer,String> jni_GetMosaicFilePaths(long handle, Boolean arg0, Object arg1, long arg2);

	public static native String jni_GetValue(long handle, double[] pointDouble, double[] valueDoubles);

	public static native boolean jni_HasPyramid(String path);

	public static native String jni_GetFileEncode(String absolutePath);
}
