package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LogFileNative {
	private LogFileNative() {
	}

	public static native void jni_Close();

	public static native int jni_GetLogLevel();

	public static native int jni_GetMaxSize();

	public static native boolean jni_Open(String folder, int arg1);

	public static native void jni_SetLogLevel(int arg0);

	public static native void jni_SetMaxSize(int value);
}
