package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class VersionInfoNative {
	private VersionInfoNative() {
	}

	public static native int jni_GetID(long handle);

	public static native String jni_GetName(long handle);

	public static native long jni_New(int arg0, String arg1, String arg2, int arg3, java.util.Date arg4);

	public static native void jni_Reset(long handle, int arg0, String arg1, String arg2, int arg3, java.util.Date arg4);
}
