package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BuildResultInfoNative {
	private BuildResultInfoNative() {
	}

	public static native void jni_Delete(long arg0);

	public static native int jni_GetBuildTime(long arg0);

	public static native int jni_GetDrawTime(long arg0);

	public static native int jni_GetIoTime(long arg0);

	public static native int jni_GetPictureCount(long arg0);

	public static native int jni_GetQueryTime(long arg0);

	public static native long jni_New();
}
