package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VersionInfoNative {
	private VersionInfoNative() {
	}

	public static native int jni_GetID(long arg0);

	public static native String jni_GetName(long arg0);

	public static native long jni_New(int arg0, String arg1, String arg2, int arg3, java.util.Date arg4);

	public static native void jni_Reset(long arg0, int arg1, String arg2, String arg3, int arg4, java.util.Date arg5);
}
