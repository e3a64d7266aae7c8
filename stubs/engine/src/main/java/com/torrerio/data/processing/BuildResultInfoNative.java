package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BuildResultInfoNative {
	private BuildResultInfoNative() {
	}

	public static native void jni_Delete(long handle);

	public static native int jni_GetBuildTime(long handle);

	public static native int jni_GetDrawTime(long handle);

	public static native int jni_GetIoTime(long handle);

	public static native int jni_GetPictureCount(long handle);

	public static native int jni_GetQueryTime(long handle);

	public static native long jni_New();
}
